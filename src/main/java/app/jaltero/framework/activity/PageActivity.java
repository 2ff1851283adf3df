/*
 * Hosts one page: a web view that fills the activity, plus a Weex instance that receives each
 * lifecycle step (create, start, resume, pause, stop, destroy) so modules bound to it follow the
 * page. Each page joins the shared activity list on create and leaves it on destroy. Two broadcast
 * actions finish or reload the page, and every open page registers for them, so one broadcast
 * reaches all open pages at once. Activity results and permission results go first to the Weex
 * instance and are then sent out again as broadcasts for listeners outside it.
 */
package app.jaltero.framework.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.jaltero.framework.extend.module.eeui;
import app.jaltero.framework.extend.view.ExtendWebView;

import com.iflytek.logcatView.core.LogcatView;
import com.taobao.weex.WXSDKInstance;

import eeui.android.iflytekHyapp.module.update.VersionUpdateCBB;

/**
 * One page: its Weex instance and its web view. Hands lifecycle, activity results and permission
 * results to the page's modules, announces resume and pause, and finishes or reloads when a
 * module asks.
 */
public class PageActivity extends Activity {

    /**
     * Intent extra holding the address to open; when it is absent, the view stays blank.
     */
    public static final String EXTRA_URL = "url";
    /**
     * The receiver is registered on the context rather than with a local manager, so a broadcast
     * of either action reaches every open page, not just the top one.
     */
    public static final String ACTION_FINISH_PAGE = "com.iflytek.finishPage";
    public static final String ACTION_RELOAD_PAGE = "com.iflytek.reloadPage";

    private WXSDKInstance mWXSDKInstance;
    private ExtendWebView mWebView;

    private final BroadcastReceiver pageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINISH_PAGE.equals(intent.getAction())) {
                finish();
            } else if (ACTION_RELOAD_PAGE.equals(intent.getAction())) {
                reload();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins the shared list first; onDestroy removes it, so the list holds only pages between
        // create and destroy.
        eeui.getActivityList().add(this);
        mWXSDKInstance = new WXSDKInstance(this);
        mWebView = new ExtendWebView(this);
        setContentView(mWebView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            mWebView.loadUrl(url);
        }
        IntentFilter filter = new IntentFilter(ACTION_FINISH_PAGE);
        filter.addAction(ACTION_RELOAD_PAGE);
        // Registered here and unregistered as the first step of onDestroy, so no finish or reload
        // arrives once teardown has begun.
        registerReceiver(pageReceiver, filter);
        mWXSDKInstance.onActivityCreate();
    }

    /**
     * Shows the device log over the page.
     */
    public void showLogcat() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(new LogcatView(this));
        dialog.show();
    }

    /**
     * reload() replaces this instance, so a reference kept from before a reload points to a
     * destroyed instance.
     */
    public WXSDKInstance getmWXSDKInstance() {
        return mWXSDKInstance;
    }

    /**
     * The page starts again: a new Weex instance, and the web page loaded anew.
     */
    private void reload() {
        // The old instance is destroyed before the new one is created, so modules of the old page
        // get their destroy call. The web view itself is kept and only reloads its current
        // address.
        mWXSDKInstance.onActivityDestroy();
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.onActivityCreate();
        mWebView.reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWXSDKInstance.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWXSDKInstance.onActivityResume();
        // Sent system-wide after the instance resumes; onPause sends its counterpart after the
        // instance pauses.
        sendBroadcast(new Intent("eeui.activity.resume"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWXSDKInstance.onActivityPause();
        sendBroadcast(new Intent("eeui.activity.pause"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWXSDKInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in reverse order of onCreate: receiver off, instance destroyed, page
        // removed from the list, web view destroyed, and super last.
        unregisterReceiver(pageReceiver);
        mWXSDKInstance.onActivityDestroy();
        eeui.getActivityList().remove(this);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWXSDKInstance.onActivityResult(requestCode, resultCode, data);
        // Only a result for VersionUpdateCBB's notification-setting request is announced again,
        // under its update action; every other request code reaches only the Weex instance.
        if (requestCode == VersionUpdateCBB.REQUEST_SETTING_NOTIFICATION) {
            sendBroadcast(new Intent(VersionUpdateCBB.ACTION_PERMISSION_NOTIFICATION_UPDATE));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The Weex instance hears the result first; the broadcast below then carries the same
        // three values.
        mWXSDKInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Web modules that asked through this page wait for the result as a broadcast.
        sendBroadcast(new Intent(HydraProxyActivity.ACTION_PERMISSION_RESULT)
                .putExtra(HydraProxyActivity.EXTRA_REQUEST_CODE, requestCode)
                .putExtra(HydraProxyActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(HydraProxyActivity.EXTRA_GRANT_RESULTS, grantResults));
    }
}
