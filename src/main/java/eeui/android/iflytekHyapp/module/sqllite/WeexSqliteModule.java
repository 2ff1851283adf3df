/*
 * Weex-facing SQLite bridge: script calls pass a JSON request and the instance Context to
 * SqliteUtil, while syncData starts a background sync for the school of the cached user.
 */
package eeui.android.iflytekHyapp.module.sqllite;

import android.content.Context;
import android.util.Log;

import app.jaltero.framework.extend.module.eeuiCommon;
import app.jaltero.framework.ui.eeui;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import eeui.android.iflytekHyapp.module.sync.EntranceExecuteService;
import eeui.android.iflytekHyapp.module.sync.util.SqliteUtil;

import java.util.Map;

public class WeexSqliteModule extends WXModule
{
    private eeui app;

    private eeui myApp() {
        if (this.app == null) {
            this.app = new eeui();
        }
        return this.app;
    }

    @JSMethod()
    public void createDatabase(JSONObject obj){
        SqliteUtil.createDatabase(mWXSDKInstance.getContext(),obj);
    }

    @JSMethod()
    public void execSQL(JSONObject obj){
        SqliteUtil.execSQL(mWXSDKInstance.getContext(),obj);
    }


    @JSMethod()
    public void execOneSQL(JSONObject obj){
        SqliteUtil.execOneSQL(mWXSDKInstance.getContext(),obj);
    }


    /**
     * uiThread = false has Weex invoke this off the UI thread, and the JSONArray goes back to the
     * script as the return value.
     */
    @JSMethod(uiThread = false)
    public JSONArray selectSQL(JSONObject obj){
        return SqliteUtil.selectSQL(mWXSDKInstance.getContext(),obj);

    }


    @JSMethod(uiThread = false)
    public JSONArray syncData(final JSONObject jsonObject) {
        // Each call starts its own plain thread, and the method returns null at once without
        // waiting for the sync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("wj" ,"循环执行了，哈哈." + System.currentTimeMillis());
                EntranceExecuteService service = new EntranceExecuteService();
                String schoolId = getSchoolId(mWXSDKInstance.getContext());
                // With no cached user, or none holding a schoolId, the thread ends without
                // starting a sync and reports nothing.
                if (schoolId == null) return;
                service.execute(mWXSDKInstance.getContext(), schoolId);
            }
        }).start();



        return null;
    }

    public String getSchoolId(Context context){
        // Reads the cached user stored under cache.user; only a Map yields a schoolId, and any
        // other value, including none, gives null.
        Object userInfo = eeuiCommon.getCaches(context,"cache.user",null);
        if (userInfo instanceof Map){
            return (String)((Map)userInfo).get("schoolId");
        }
        return null;
    }


}
