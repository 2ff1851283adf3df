package com.iflytek.idata;

import org.json.JSONObject;

/**
 * Receives the online parameters on the main thread after an update.
 */
public interface OnlineConfigListener {
    /**
     * This runs on the main thread, so long work here holds up the UI.
     */
    void onDataReceived(JSONObject params);
}
