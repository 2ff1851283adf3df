/*
 * Weex module, registered as iflytekHyapp, that offers four demo calls: a toast, XML-to-JSON
 * conversion, a modal dialog that answers through a callback, and a synchronous echo. The two
 * methods marked uiThread false return their value straight to the caller. The other two return
 * nothing and act on the UI.
 */
package eeui.android.iflytekHyapp.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.jaltero.framework.extend.base.WXModuleBase;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

/**
 * 自定义模块
 */
public class iflytekHyappAppModule extends WXModuleBase {
    @JSMethod
    public void simple(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * With uiThread false, the result string is returned synchronously to JS. Any parse failure
     * yields an empty string instead of an exception.
     */
    @JSMethod(uiThread = false)
    public String xml2json(String xml) {
        try {
            XMLSerializer xmlSerializer = new XMLSerializer();
            // The XML is first read into a json-lib JSON value, then reparsed as a JSONObject so
            // the result is always an object string.
            return JSONObject.fromObject(xmlSerializer.read(xml).toString()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @JSMethod()
    public void call(String msg, final JSCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("demo");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.invoke("返回：" + msg);
                }
            }
        });
        // Because the dialog cannot be cancelled, it closes only through its single button, and
        // the callback fires at most once, on that click.
        builder.setCancelable(false).create().show();
    }

    @JSMethod(uiThread = false)
    public String retMsg(String msg) {
        return "返回：" + msg;
    }
}
