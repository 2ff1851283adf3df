/*
 * Requests runtime permissions by starting HydraProxyActivity with the permission list and a
 * request code, then waits for a local broadcast that carries the results. A receiver is
 * registered once per instance, and it answers whatever jsCallback is stored at that moment, so a
 * newer request with a callback replaces the one a pending result will reach. The results are
 * reduced to one message: content 60666 when all permissions are granted, 60668 when some are
 * denied and the rationale extra is false, and 60667 otherwise. requestCameraPermissions turns
 * that message into a boolean PermissionCallback.
 */
package app.jaltero.framework.extend.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.activity.HydraProxyActivity;
import app.jaltero.framework.message.MessageCreater;

import com.google.gson.Gson;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtil {

    /**
     * Instance constant used as the request code by the String[] overload of requestPermissions.
     */
    public final int RECORD_PERMS_REQUEST_CODE = 20001;

    private boolean isRegistered;
    private Context context;
    private JSCallback jsCallback;
    private PermissionCallback permissionCallback;

    public PermissionUtil() {

    }

    /**
     * Stores the callback before registering and starting the proxy, so a later result broadcast
     * is delivered to this callback.
     */
    public void requestPermissions(String[] permissions, Context context, JSCallback jsCallback) {
        this.context = context;
        this.jsCallback = jsCallback;
        requestPermissions(RECORD_PERMS_REQUEST_CODE, context, permissions);
    }

    /**
     * 检查是否缺少访问摄像机、存储权限
     *
     * @return true 代表没有权限
     */
    public boolean requestCameraPermissionIfNeed(Context context) {
        // Only checks and requests nothing. One missing permission among the three is enough to
        // return true.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//没有权限
            return true;
        }
        return false;
    }

    public void requestCameraPermissions(Context context, PermissionCallback callback) {
        String[] per = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        // The adapter serialises the message with Gson, reads its content field and maps 60666 to
        // true. Any other value, or a JSON error, gives false.
        requestPermissions(per, context, new JSCallback() {
            @Override
            public void invoke(Object o) {
                Gson gson = new Gson();
                String json = gson.toJson(o);
                try {
                    JSONObject obj = new JSONObject(json);
                    String code = obj.getString("content");
                    if (String.valueOf(60666).equals(code)) {
                        if (callback != null) {
                            callback.hasPermission(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.hasPermission(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.hasPermission(false);
                    }
                }
            }

            @Override
            public void invokeAndKeepAlive(Object o) {

            }
        });
    }

    /**
     * Registers the receiver before starting the proxy activity. If the proxy is already running,
     * nothing is started for this request. This overload leaves jsCallback unchanged, so set it
     * first through setJsCallback or through the String[] overload.
     */
    public void requestPermissions(int requestCode, Context context, String[] permissions) {
        this.context = context;
        registerBroadcast();
        Intent intent = new Intent("hydra.action.permission.result");
        intent.putExtra("extra_request_code", requestCode);
        intent.putExtra("extra_permissions", permissions);

        intent.setClass(context, HydraProxyActivity.class);
        if (!HydraProxyActivity.isRunning()) {
            context.startActivity(intent);
        }
    }

    /**
     * The isRegistered flag keeps registration to once per instance, and synchronized stops two
     * threads from both registering. The manager is taken from the context stored by the first
     * call.
     */
    private synchronized void registerBroadcast() {
        if (isRegistered) {
            return;
        }

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.context);
        BroadcastReceiver receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("hydra.action.permission.result");
        filter.addAction("hydra.action.permission.fake");
        manager.registerReceiver(receiver, filter);

        isRegistered = true;
    }

    /**
     * If invoking the callback with data throws, it is invoked once more with a 10002 error
     * message. An exception from that second call is not caught.
     */
    private void sendCallback(JSCallback callback, Map<String, Object> data) {
        if (callback != null) {
            try {
                callback.invoke(data);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.invoke(MessageCreater.createInvokeMessage("10002", "调用异常", null));
                }
            }
        }
    }


    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int[] grantedResults = intent.getIntArrayExtra("extra_grant_results");
            String[] permissions = intent.getStringArrayExtra("extra_permissions");
            // Defaults to true, so a broadcast without this extra counts as a plain denial (60667)
            // rather than 60668.
            boolean isRationale = intent.getBooleanExtra("extra_rationale_permissions", true);

            if ("hydra.action.permission.result".equals(action)) {
                // An empty result array sends no callback at all.
                if (grantedResults.length > 0) {
                    List<String> grantedPermissions = new ArrayList<>();

                    for (int i = 0; i < grantedResults.length; i++) {

                        // The list collects permissions whose result is not PERMISSION_GRANTED,
                        // matched to permissions by index. For example, results [0, -1] for
                        // [CAMERA, RECORD_AUDIO] add only RECORD_AUDIO.
                        if (grantedResults[i] != PackageManager.PERMISSION_GRANTED) {
                            grantedPermissions.add(permissions[i]);
                        }
                    }

                    if (grantedPermissions.isEmpty()) {
                        sendCallback(jsCallback, MessageCreater.createInvokeMessage("10001", "调用成功，权限全部已经授权", "60666"));
                    } else {
                        if (!isRationale) {//有被拒绝的权限，并且不在请求
                            sendCallback(jsCallback, MessageCreater.createInvokeMessage("10002", "调用成功，有权限被拒绝并且勾选了不在询问", "60668"));
                        } else {
                            sendCallback(jsCallback, MessageCreater.createInvokeMessage("10001", "调用成功，有权限被拒绝", "60667"));
                        }
                    }
                }
            } else if ("hydra.action.permission.fake".equals(action)) {
            }
        }
    }

    public void setJsCallback(JSCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    public interface PermissionCallback {
        void hasPermission(boolean status);
    }

}
