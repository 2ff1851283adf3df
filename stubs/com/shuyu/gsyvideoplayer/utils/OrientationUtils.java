package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer (not served): turns the activity between portrait and landscape
 * when asked. It does not follow the device's sensor, so enabling it changes nothing.
 */
public class OrientationUtils {
    private final Activity activity;
    private int isLand;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player) {
        this.activity = activity;
    }

    public void setEnable(boolean enable) {
    }

    public int getIsLand() {
        return isLand;
    }

    public int getScreenType() {
        return screenType;
    }

    public void resolveByClick() {
        isLand = isLand == 0 ? 1 : 0;
        screenType = isLand == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(screenType);
    }

    public void backToProtVideo() {
        if (isLand > 0) {
            resolveByClick();
        }
    }

    public void releaseListener() {
    }
}
