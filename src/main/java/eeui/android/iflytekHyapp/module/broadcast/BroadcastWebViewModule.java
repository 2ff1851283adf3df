/*
 * Relays string messages between pages through LocalBroadcastManager, so messages stay inside this
 * app's process. registBroadcast adds a receiver that forwards each message to the page's
 * callback, and postMessage sends one broadcast on the shared action.
 */
package eeui.android.iflytekHyapp.module.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.ui.eeui;

import com.taobao.weex.bridge.JSCallback;

/**
 * 网页间广播：a page registers for messages, and a message posted by any page reaches every page
 * registered.
 */
public class BroadcastWebViewModule {
    /**
     * Senders and receivers match only by this action; the text travels in EXTRA_MESSAGE.
     */
    private static final String ACTION_MESSAGE = "eeui.android.iflytekHyapp.webview.message";
    private static final String EXTRA_MESSAGE = "message";
    private static BroadcastWebViewModule sInstance;

    public static BroadcastWebViewModule getInstance() {
        if (sInstance == null) {
            sInstance = new BroadcastWebViewModule();
        }
        return sInstance;
    }

    public void registBroadcast(JSCallback callback, Context context) {
        // Each call adds another receiver, so a page that registers twice gets every message
        // twice.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // invokeAndKeepAlive keeps the JS callback usable, so one registration can receive
                // many messages.
                callback.invokeAndKeepAlive(intent.getStringExtra(EXTRA_MESSAGE));
            }
        }, new IntentFilter(ACTION_MESSAGE));
    }

    public void postMessage(String message) {
        // LocalBroadcastManager.getInstance works on the application context, so this reaches
        // receivers registered through any context of the app.
        LocalBroadcastManager.getInstance(eeui.getApplication()).sendBroadcast(new Intent(ACTION_MESSAGE).putExtra(EXTRA_MESSAGE, message));
    }
}
