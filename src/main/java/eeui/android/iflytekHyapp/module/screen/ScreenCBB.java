/*
 * Serves JS pages with two screen features. keepScreenOn sets the keep-screen-on flag on the given
 * activity's window. registSreenStatusReceiver listens for screen-on and screen-off broadcasts and
 * reports each one to a stored JSCallback. A single shared instance from getInstance holds both
 * the callback and the receiver, so the receiver always reads whatever callback the latest
 * registration stored.
 */
package eeui.android.iflytekHyapp.module.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.bridge.JSCallback;

public class ScreenCBB {
    private static ScreenCBB sInstance;
    /**
     * Written by each registration and read by the inner receiver on every broadcast;
     * invokeAndKeepAlive keeps it usable across many calls.
     */
    JSCallback jsCallback;

    public static ScreenCBB getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenCBB();
        }
        return sInstance;
    }
    /**
     * The context is cast to Activity; the flag stays on that window until it is cleared.
     */
    public void keepScreenOn(Context context) {
        ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }
    /**
     * Same strings as Intent.ACTION_SCREEN_ON and ACTION_SCREEN_OFF, which the filter registers;
     * onReceive compares the incoming action with these.
     */
    String SCREEN_ON ="android.intent.action.SCREEN_ON";
    String SCREEN_OFF ="android.intent.action.SCREEN_OFF";

    private ScreenStatusReceiver mScreenStatusReceiver;

    /**
     * Each call replaces the receiver of the call before, so screen changes reach only the latest
     * callback, once. The app context holds it, not the page's activity.
     */
    public void registSreenStatusReceiver(Context context,JSCallback jsCallback) {
        this.jsCallback = jsCallback;
        context = context.getApplicationContext();
        if (mScreenStatusReceiver != null) {
            context.unregisterReceiver(mScreenStatusReceiver);
        }
        mScreenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter screenStatusFilter = new IntentFilter();
        screenStatusFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mScreenStatusReceiver, screenStatusFilter);
    }

    private class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on sends code "1" and screen off sends "0"; nothing is sent while no callback
            // is stored.
            if (SCREEN_ON.equals(intent.getAction())) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "亮屏","1"));
                }
            }
            if (SCREEN_OFF.equals(intent.getAction())) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "息屏","0"));
                }
            }

        }
    }
}
