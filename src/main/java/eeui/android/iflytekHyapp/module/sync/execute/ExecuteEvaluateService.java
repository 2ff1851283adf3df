/*
 * Pulls evaluate records from the shared sync endpoint and merges them into the local tb_evaluate
 * table. execute reads the newest stored modifyTime and puts it, with type code 11, the token and
 * the client type, into a DataTypeDTO under "params" before posting it. The HTTP call is
 * asynchronous, so execute returns true before any response arrives. On a success code, the
 * callback looks up each returned id locally. It builds an insert for an unknown id and an update
 * for a known one, then runs all the statements in one execSQL call. Failures and exceptions are
 * only logged, and the table is left unchanged.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import eeui.android.iflytekHyapp.module.httpext.HttpRequestUtils;
import eeui.android.iflytekHyapp.module.sync.IExecuteService;
import eeui.android.iflytekHyapp.module.sync.constant.ErrorCodeEnum;
import eeui.android.iflytekHyapp.module.sync.dto.source.DataTypeDTO;
import eeui.android.iflytekHyapp.module.sync.dto.source.EvaluateDTO;

import java.util.ArrayList;
import java.util.List;

public class ExecuteEvaluateService extends BaseExecuteService<EvaluateDTO> implements IExecuteService {

    /**
     * The aggregate is aliased back to modifyTime, so the single result column keeps the table's
     * column name.
     */
    public static String FIND_MAX_MODIFY_TIME_SQL =
            " select max(modifyTime) modifyTime from tb_evaluate ";

    /**
     * Runs once for each record the server returns, and the id is escaped before it is
     * substituted.
     */
    public static String FIND_ID_EXIST_SQL =
            " select * from tb_evaluate where id = '%s' ";

    /**
     * All eight values are quoted as text. The String.format arguments must follow this column
     * list exactly, with id first and modifyTime last.
     */
    public static String INSERT_SQL =
            "insert into tb_evaluate(  " +
                    "id, name, domain, sort, star, type, createTime, modifyTime " +
                    " ) values (  " +
                    "'%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s' " +
                    " )";

    /**
     * Unlike the insert, id comes last here because it fills the WHERE placeholder.
     */
    public static String UPDATE_SQL =
            "update tb_evaluate set  " +
                    "name='%s', domain='%s', sort='%s', star='%s', type='%s', createTime='%s', modifyTime='%s' " +
                    " where id='%s' ";

    @Override
    protected Class<EvaluateDTO> getEntityClass() {
        return EvaluateDTO.class;
    }

    @Override
    public boolean execute(Context context, String userId) {
        // 2.0 获取数据库中最大修改时间为后台接口参数
         String maxModifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);
        // 1.0 封装参数
        DataTypeDTO dto = new DataTypeDTO();
        // Type code 11 tells this request apart from the message (13) and ability-lang (25) syncs,
        // which post to the same endpoint.
        dto.setType(11);
        dto.setMaxModifyTime(maxModifyTime);
        dto.setToken(getToken(context));
        dto.setClientType("ye_teacher");
        JSONObject params = new JSONObject();
        params.put("params", dto);
        Log.d(" evaluate param ", JSON.toJSONString(params));
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType",
                JSON.toJSONString(params), new ApiCallback<String>() {
                    @Override
                    public void onDownloadProgress(ApiProgress progress) {

                    }

                    @Override
                    public void onSuccess(ApiResponse response, String body) {
                        // 4.0 处理返回结果
                        Log.d(" evaluate success ", body);
                        JSONObject object = JSONObject.parseObject(body);
                        // An unparseable body, or any code other than the success code, skips the
                        // merge entirely.
                        if (object != null && TextUtils.equals((String) object.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                            List<EvaluateDTO> returnValue = JSON.parseObject(object.get("returnValue").toString(),
                                    new TypeReference<List<EvaluateDTO>>(){});
                            List<String> list = new ArrayList<>();
                            for (EvaluateDTO returnDTO : returnValue) {

                                // Whether a stored row exists decides between update and insert,
                                // so a response of n records issues n lookups before anything is
                                // written.
                                EvaluateDTO dbRecord = selectOneSQL(context, String.format(FIND_ID_EXIST_SQL, escapeSql(returnDTO.getId())));
                                if (dbRecord==null) { //如果没有,需要insert
                                    list.add(generateInsertSQL(returnDTO));
                                } else {
                                    list.add(generateUpdateSQL(returnDTO));
                                }
                            }
                           // Statements are collected first and executed together, so the table is
                           // written only after every record has been classified.
                           execSQL(context, list);
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        Log.d(" evaluate failed ", response.toString());
                    }

                    @Override
                    public void onException(Exception exception) {
                        Log.d(" evaluate exception ", exception.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }
                });
        // Always true: it only means the request was started, not that any data was stored.
        return true;
    }

    public String generateUpdateSQL(EvaluateDTO entity) {
        return String.format(UPDATE_SQL, escapeSql(entity.getName()), escapeSql(entity.getDomain()), escapeSql(entity.getSort()),
                escapeSql(entity.getStar()), escapeSql(entity.getType()), escapeSql(entity.getCreateTime()),
                escapeSql(entity.getModifyTime()), escapeSql(entity.getId()));
    }

    public String generateInsertSQL(EvaluateDTO entity) {
        return String.format(INSERT_SQL, escapeSql(entity.getId()), escapeSql(entity.getName()), escapeSql(entity.getDomain()),
                escapeSql(entity.getSort()), escapeSql(entity.getStar()), escapeSql(entity.getType()),
                escapeSql(entity.getCreateTime()), escapeSql(entity.getModifyTime()));
    }

    private static String escapeSql(Object value) {
        // Doubling single quotes keeps a value such as O'Neil inside its quoted literal as
        // O''Neil. A null stays null, and String.format writes it as the text null.
        return value == null ? null : value.toString().replace("'", "''");
    }
}
