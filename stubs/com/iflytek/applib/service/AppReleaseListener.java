package com.iflytek.applib.service;

import com.okhttplib.HttpInfo;

/** Stand-in for the app release library (not served): the answer to an update check. */
public interface AppReleaseListener {
    void onFail(HttpInfo info);

    void onSuccess(String json);
}
