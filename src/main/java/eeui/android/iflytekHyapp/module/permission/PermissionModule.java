/*
 * Weex module that checks runtime permissions and requests them by starting HydraProxyActivity
 * with an action intent. Results arrive as local broadcasts carrying the same two action names,
 * and MyBroadcastReceiver picks them up. The receiver is registered lazily before the first
 * request and unregistered when the activity is destroyed. Script-side names are turned into
 * Manifest strings through permissionMap. A request result is answered on the stored jsCallback
 * with 60666 (all granted), 60667 (some denied) or 60668 (denied and not to be asked again). The
 * settings-page flow answers settingCallback when the fake action arrives.
 */
package eeui.android.iflytekHyapp.module.permission;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.activity.HydraProxyActivity;
import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionModule  extends WXModule {

    /**
     * Each requestPermissions call overwrites this, so only the most recent request's callback
     * gets a result.
     */
    private JSCallback jsCallback;
    private LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver broadcastReceiver;
    private JSCallback settingCallback;

    /**
     * Only four names are mapped; any other name makes get() return null.
     */
    public static Map<String,String> permissionMap= new HashMap<>();
    /**
     * Ensures registerBroadcast registers the receiver at most once per module instance.
     */
    private boolean isRegistered;

    static {
        permissionMap.put("RECORD_AUDIO", Manifest.permission.RECORD_AUDIO);
        permissionMap.put("WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionMap.put("READ_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionMap.put("CAMERA", Manifest.permission.CAMERA);
    }
    @JSMethod(uiThread = false)
    public boolean hasPermisson(String permission) {
        return ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), permissionMap.get(permission)) == PackageManager.PERMISSION_GRANTED;

    }

    @JSMethod(uiThread = false)
    public boolean shouldShowRequestPermissionRationale(String permission) {
        Context context = mWXSDKInstance.getContext();
        // A non-Activity context, or an API level below 23 where runtime permissions do not exist,
        // returns false.
        if(context instanceof Activity){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ((Activity)context).shouldShowRequestPermissionRationale(permissionMap.get(permission));
            }
        }
        return false;
    }

    @JSMethod
    public void requestPermissions(String[] permissions,JSCallback jsCallback){
        this.jsCallback = jsCallback;
        // Every script request uses the fixed request code 201.
        requestPermissions(201,permissions);
    }
    @JSMethod
    public void goPermissionSettingPage(JSCallback jsCallback){
        // Registering before starting the activity ensures the receiver is already listening when
        // the result broadcast arrives.
        registerBroadcast();
        this.settingCallback = jsCallback;
        Intent intent = new Intent("hydra.action.permission.fake");
        intent.putExtra("extra_request_code", 201);
        intent.setClass(mWXSDKInstance.getContext(), HydraProxyActivity.class);
        // If the proxy activity is already running, no new request is started, but the callback is
        // still stored.
        if (!HydraProxyActivity.isRunning()) {
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    public void requestPermissions(int requestCode, String[] permissions){
        registerBroadcast();

        Intent intent = new Intent("hydra.action.permission.result");
        // The request code and the permission array travel to the proxy activity as intent extras.
        intent.putExtra("extra_request_code", requestCode);
        intent.putExtra("extra_permissions", permissions);

        // The explicit class chooses the target, so the action string serves only as a label the
        // receiver filters on.
        intent.setClass(mWXSDKInstance.getContext(), HydraProxyActivity.class);
        if (!HydraProxyActivity.isRunning()) {
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }


    /**
     * Together with the isRegistered check, synchronized stops two concurrent callers from
     * registering twice.
     */
    private synchronized void registerBroadcast() {
        if(isRegistered){
            return;
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(mWXSDKInstance.getContext());
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hydra.action.permission.result");
        intentFilter.addAction("hydra.action.permission.fake");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        isRegistered = true;
    }

    /**
     * If the first invoke throws, a second invoke is tried with code "10002" so the script still
     * gets a reply.
     */
    private void sendCallback(JSCallback jsCallback, Map<String, Object> object) {
        if (jsCallback != null) {
            try {
                jsCallback.invoke(object);
            } catch (Exception e) {
                e.printStackTrace();
                if (jsCallback != null) {
                    jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "调用异常", null));
                }
            }
        }
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // localBroadcastManager is set only by registerBroadcast, so nothing is unregistered if no
        // request was ever made.
        if(localBroadcastManager != null){
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int[] grantResults = intent.getIntArrayExtra("extra_grant_results");
            String[] permissions = intent.getStringArrayExtra("extra_permissions");
            // The default of true treats a missing flag as "may ask again", which leads to 60667
            // instead of 60668.
            boolean isRationale = intent.getBooleanExtra("extra_rationale_permissions",true);

            if ("hydra.action.permission.result".equals(action)) {
                // An empty result array sends no callback.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<String>();
                    // This assumes grantResults and permissions share the same order; for example,
                    // results [GRANTED, DENIED] for [CAMERA, RECORD_AUDIO] give denied =
                    // [RECORD_AUDIO], which with the rationale flag false yields "10002" and
                    // 60668.
                    for(int i = 0;i<grantResults.length;i++){
                     //授权失败
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            deniedPermissions.add(permissions[i]);
                        }

                    }
                    if (deniedPermissions.isEmpty()) {
                        // Permission request was granted.
                        sendCallback(jsCallback,MessageCreater.createInvokeMessage("10001","调用成功，权限全部已经授权","60666"));
                    } else {
                        // Permission request was denied.
                        if(!isRationale){
                            sendCallback(jsCallback,MessageCreater.createInvokeMessage("10002","调用成功，有权限被拒绝并且勾选了不在询问","60668"));

                        }else {
                            sendCallback(jsCallback,MessageCreater.createInvokeMessage("10001","调用成功，有权限被拒绝","60667"));

                        }
                    }
                }
            } else if ("hydra.action.permission.fake".equals(action)) {
                // The fake action marks the return from the settings page, and only
                // settingCallback is answered for it.
                if(settingCallback != null){
                    sendCallback(settingCallback,MessageCreater.createInvokeMessage("10001","调用成功，从权限设置页返回应用",""));

                }
            }
        }
    }
}
