/*
 * Opens CameraActivity and delivers its result to JavaScript through a broadcast. startCamera
 * stores the callback, starts the activity with the options string as the "path" extra, and
 * registers a receiver for ACTION_CAMERA. The receiver passes the broadcast's "result" string to
 * the stored callback and then unregisters itself. The context passed in must be an Activity,
 * since it is cast to one.
 */
package eeui.android.iflytekHyapp.module.web.prewebmodule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.camera.CameraActivity;

public class CameraWebModule {

    private static CameraWebModule sInstance;
    public static final String ACTION_CAMERA ="com.iflytek.framework.camera";
    /**
     * Shared through the singleton: a second startCamera before a result arrives sends both
     * results to the newer callback.
     */
    JSCallback cameraCallback;
    Context context;
    CameraBroadcastReceiver receiver;

    public CameraWebModule() {

    }

    public static CameraWebModule getInstance() {
        if (sInstance == null) {
            sInstance = new CameraWebModule();
        }
        return sInstance;
    }

    /**
     * 打开相机
     */

    public void startCamera(String options,  JSCallback callback, Context context) {
        this.context = context;
        this.cameraCallback = callback;
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("path", options);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ((Activity)context).startActivityForResult(intent,1);
        receiver = new CameraBroadcastReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction(ACTION_CAMERA);
        context.registerReceiver(receiver, filter);
    }


    private class CameraBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is a null string if the broadcast has no "result" extra.
            String result = intent.getStringExtra("result");
            if (cameraCallback != null) {
                cameraCallback.invokeAndKeepAlive(result);
            }
            // Itself, not the field: a later startCamera has put its own receiver there.
            context.unregisterReceiver(this);
        }

    }
}
