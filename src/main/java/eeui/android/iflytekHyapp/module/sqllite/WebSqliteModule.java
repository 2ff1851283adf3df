/*
 * Gives web-view scripts SQLite access by handing the view's Context and a JSON request object to
 * SqliteUtil. Four of the methods run on the calling thread and return directly; queryDataFromRpk
 * alone is posted to the UI thread and answers through a wrapped callback.
 */
package eeui.android.iflytekHyapp.module.sqllite;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import eeui.android.iflytekHyapp.module.sync.util.SqliteUtil;

public class WebSqliteModule {

    public static void createDatabase(ExtendWebView webView, JSONObject obj){
        SqliteUtil.createDatabase(webView.getContext(),obj);
    }

    public static void execSQL(ExtendWebView webView, JSONObject obj){
        SqliteUtil.execSQL(webView.getContext(),obj);
    }


    public static void execOneSQL(ExtendWebView webView, JSONObject obj){
        SqliteUtil.execOneSQL(webView.getContext(),obj);
    }


    /**
     * The rows go straight back to the bridge caller as a JSONArray.
     */
    public static JSONArray selectSQL(ExtendWebView webView, JSONObject obj){
        return SqliteUtil.selectSQL(webView.getContext(),obj);

    }

    public static void queryDataFromRpk(ExtendWebView webView, final String fileName,final String paperCode,final String salt , final String sql, final JsCallback jsCallback){
        // Posting makes the method return at once; results reach the script only through the
        // callback, and this path passes no Context.
        webView.post(new Runnable() {
            @Override
            public void run() {
                SqliteUtil.queryDataFromRpk(fileName,paperCode,salt,sql,eeui.MCallback(jsCallback));
            }
        });

    }

}
