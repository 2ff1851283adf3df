/*
 * Uploads one local file to storage using a previously obtained token, then runs a given SQL
 * statement against the local database. The constructor stores the token, local path, file name,
 * context and statement. run starts the upload through OkHttpUtils, and its callback decides
 * whether the statement runs. execOneSQL sends the statement to SqliteUtil under a fixed database
 * name.
 */
package eeui.android.iflytekHyapp.module.sync.thread;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import eeui.android.iflytekHyapp.module.httpext.OkHttpUtils;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;
import eeui.android.iflytekHyapp.module.sync.vo.fileToken.FileBaseTokenVO;
import eeui.android.iflytekHyapp.module.sync.util.SqliteUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUploadThread implements Runnable {

    private FileBaseTokenVO fileBaseTokenVO;
    private String filePath;
    private String fileName;
    private Context context;
    /**
     * Statement to run once the upload is handled, e.g. the upload-flag update built by the
     * upload-file service.
     */
    private String sql;

    public FileUploadThread(FileBaseTokenVO fileBaseTokenVO, String filePath, String fileName, Context context, String sql) {
        this.fileBaseTokenVO = fileBaseTokenVO;
        this.filePath = filePath;
        this.fileName = fileName;
        this.context = context;
        this.sql = sql;
    }

    @Override
    public void run() {
        try {
            OkHttpUtils.uploadAudioFile(new OkHttpUtils.ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    Log.d("文件上传成功，文件名为：", fileName);
                    execOneSQL(context, sql);
                    Log.d("状态修改完毕 执行sql为", sql);
                }

                @Override
                public void onFailure(Exception e) {
                    // A missing local file is treated like a success for the database, so its row
                    // is flagged and later runs skip it. Any other failure leaves the statement
                    // unrun.
                    if (e instanceof FileNotFoundException) {
                        execOneSQL(context, sql);
                    }
                    Log.d("文件上传失败，文件名为：", fileName);
                }
            }, fileBaseTokenVO.getUrl(), fileBaseTokenVO.getAppKey(), fileBaseTokenVO.getExpires(),
                    fileBaseTokenVO.getFilePath(), fileBaseTokenVO.getToken(), new File(filePath), fileName);
        } catch (Exception e) {
            // Exceptions thrown by the call itself, including from reading the token fields, are
            // logged, and the statement is not run.
            Log.d("文件上传失败，文件名为：", fileName);
            e.printStackTrace();
        }

    }

    public void execOneSQL(final Context applicationContext, String sql) {
        // The statement goes through StringUtil.sqlNullStrToNull before execution, and both
        // versions are logged.
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Log.d("execSQL sql ", sql);
        Log.d("execSQL newSql ", newSql);
        JSONObject object = new JSONObject();
        // Always targets the database named xjgy.child.db.
        object.put("dbName", "xjgy.child.db");
        object.put("sql", newSql);
        SqliteUtil.execOneSQL(applicationContext, object);
    }
}
