package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): listener of load errors. */
public interface AnalyticsListener {
    final class EventTime {
    }

    default void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }
}
