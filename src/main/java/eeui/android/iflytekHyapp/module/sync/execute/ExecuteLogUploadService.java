/*
 * Uploads the log rows not yet marked as uploaded and flags them as uploaded once the server
 * accepts them. execute returns early when no user id is given. Otherwise it reads pending rows
 * from tb_log with its own selectList and wraps them in a MultiLogDTO, together with the user id
 * as school id, the token and the client type. It then posts the batch asynchronously. On a
 * success code, the callback joins the ids of exactly the rows it sent into one update statement.
 * Rows logged after the read stay at upload = 0 for a later run.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import eeui.android.iflytekHyapp.module.httpext.HttpRequestUtils;
import eeui.android.iflytekHyapp.module.sync.IExecuteService;
import eeui.android.iflytekHyapp.module.sync.constant.ErrorCodeEnum;
import eeui.android.iflytekHyapp.module.sync.dto.student.LogDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.MultiLogDTO;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;
import eeui.android.iflytekHyapp.module.sync.util.SqliteUtil;

import java.util.ArrayList;
import java.util.List;

public class ExecuteLogUploadService extends BaseExecuteService<LogDTO> implements IExecuteService {

    public static String FIND_UPLOAD_IS_ZERO_SQL =
            "select * from tb_log where upload = 0 ";

    /**
     * The placeholder takes the id list joined by StringUtil.toStrWithSeparator.
     */
    private static String UPDATE_STATUS_SQL =
            "update tb_log set upload = 1 where id in ( %s )";

    @Override
    public boolean execute(Context context, String userId) {

        // With no user there is no school id to send, so nothing is read or uploaded, yet true is
        // still returned.
        if (userId == null) {
            return true;
        }

        // 1.0 封装参数
        List<LogDTO> logDTOList = selectList(context, FIND_UPLOAD_IS_ZERO_SQL, LogDTO.class);
        MultiLogDTO dto = new MultiLogDTO();
        // The userId argument is sent as the school id.
        dto.setSchoolId(userId);
        dto.setLogDTOList(logDTOList);

        dto.setToken(getToken(context));
        dto.setClientType("ye_teacher");
        JSONObject param = new JSONObject();
        param.put("params", dto);
        Log.d("Log Upload param ", JSON.toJSONString(param));
        HttpRequestUtils.startRequest(context, "/prod/child/log/saveBatch",
                JSON.toJSONString(param), new ApiCallback<String>() {
                    @Override
                    public void onDownloadProgress(ApiProgress progress) {

                    }

                    @Override
                    public void onSuccess(ApiResponse response, String body) {
                        // 4.0 处理返回结果
                        Log.d("Log upload success ", body);
                        List<String> list = new ArrayList<>();
                        JSONObject object = JSONObject.parseObject(body);
                        if (object != null && TextUtils.equals((String) object.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                            List<String> idList = new ArrayList<>();
                            // logDTOList is the same list that was posted, so only the rows
                            // actually uploaded are marked.
                            for (LogDTO log : logDTOList) {
                                idList.add(log.getId());
                            }
                            String ids = StringUtil.toStrWithSeparator(idList);
                            String updateStatus = String.format(UPDATE_STATUS_SQL, ids);
                            list.add(updateStatus);
                            execSQL(context, list);
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        Log.d(" score Upload failed ", response.toString());
                    }

                    @Override
                    public void onException(Exception exception) {
                        Log.d(" score Upload excep ", exception.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }
                });
        // Returns before the upload finishes. Failures and exceptions in the callback are only
        // logged, so those rows stay at upload = 0 and are picked up by a later run.
        return true;
    }

    @Override
    protected Class<LogDTO> getEntityClass() {
        return LogDTO.class;
    }

    /**
     * Runs the query on the xjgy.child.db database through SqliteUtil. Each returned JSON row
     * becomes a clazz instance by serialising it and parsing it back. A null or empty result gives
     * an empty list, not null.
     */
    private <T> List<T> selectList(Context context, String sql, Class<T> clazz) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        // Both the original and the rewritten statement are logged so the two can be compared.
        Log.d("execSQL sql ", sql);
        Log.d("execSQL newSql ", newSql);
        JSONObject json = new JSONObject();
        json.put("dbName", "xjgy.child.db");
        json.put("sql", newSql);
        JSONArray retArr = SqliteUtil.selectSQL(context, json);
        List<T> list = new ArrayList<>();
        if (retArr == null || retArr.isEmpty()) {
            return list;
        }else {
            for (Object obj : retArr) {
                list.add(JSON.parseObject(JSON.toJSONString(obj), clazz));
            }
        }
        return list;
    }
}
