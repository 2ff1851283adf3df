/*
 * Weex module with one script method that starts the pen service app's main activity through an
 * explicit component name.
 */
package eeui.android.iflytekHyapp.module.pen;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import app.jaltero.framework.extend.base.WXModuleBase;

import com.taobao.weex.annotation.JSMethod;

public class PenModule extends WXModuleBase {

    /**
     * 启动笔服务应用
     */
    @JSMethod()
    public void startPenService(){
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.iflytek.pen.service","com.iflytek.pen.service.MainActivity");
        intent.setComponent(componentName);
        // NEW_TASK puts the app in its own task, and RESET_TASK_IF_NEEDED clears that task to its
        // root when it is brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // If the package is not installed, startActivity throws ActivityNotFoundException, which
        // is caught so the call ends quietly.
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The pen service app is not installed.
            e.printStackTrace();
        }
    }
}
