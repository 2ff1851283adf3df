package com.google.android.exoplayer2.util;

import android.util.Log;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): logs load errors. */
public class EventLogger implements AnalyticsListener {
    private static final String TAG = "EventLogger";

    public EventLogger(MappingTrackSelector trackSelector) {
    }

    @Override
    public void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Only load errors are logged here; ExoPlayer's EventLogger logs most player events.
        Log.e(TAG, "loadError", error);
    }
}
