/*
 * Static web-view counterparts of the demo calls, registered with WebCallBean as iflytekHyapp.
 * Each method takes the calling ExtendWebView first and uses it for its Context. They show a
 * toast, open a modal dialog that answers through a JsCallback, and echo a message.
 */
package eeui.android.iflytekHyapp.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;

public class iflytekHyappWebModule {
    /**
     * 自定义模块外链方法
     */
    public static void simple(final ExtendWebView wb, String msg) {
        Toast.makeText(wb.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void call(final ExtendWebView wb, final String msg, final JsCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(wb.getContext());
        builder.setTitle("demo");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    try {
                        // apply can throw JsCallbackException. It is caught and printed here so a
                        // failed reply does not escape the click handler.
                        callback.apply("返回：" + msg);
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.setCancelable(false).create().show();
    }

    /**
     * Returns the echo directly, so a message of hi comes back as 返回：hi.
     */
    public static String retMsg(final ExtendWebView wb, String msg) {
        return "返回：" + msg;
    }
}
