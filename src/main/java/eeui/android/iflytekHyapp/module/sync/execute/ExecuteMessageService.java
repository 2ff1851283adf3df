/*
 * Pulls message records from the shared sync endpoint and merges them into tb_message. execute
 * posts the newest local modifyTime with type code 13, the token and the client type, and returns
 * true without waiting. On a success code, the callback checks each returned id against the table.
 * It queues an insert for a new id and an update for an existing one, then runs the queued
 * statements together. Newly inserted messages start with status 0, and updates never touch
 * status.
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
import eeui.android.iflytekHyapp.module.sync.dto.source.MessageDTO;

import java.util.ArrayList;
import java.util.List;

public class ExecuteMessageService extends BaseExecuteService<MessageDTO> implements IExecuteService {
    public static String FIND_MAX_MODIFY_TIME_SQL =
            " select max(modifyTime) modifyTime from tb_message ";

    /**
     * Looked up once per returned record, with the id escaped before substitution.
     */
    public static String FIND_ID_EXIST_SQL =
            " select * from tb_message where id = '%s' ";

    /**
     * Six quoted placeholders, of which the fourth receives the status.
     */
    public static String INSERT_SQL =
            "insert into tb_message(  " +
                    "id, title, description, status, createTime, modifyTime " +
                    " ) values (  " +
                    "'%s', '%s', '%s', '%s', '%s', '%s' " +
                    " )";

    /**
     * status is not in the SET list, so an update keeps whatever status the local row already
     * holds.
     */
    public static String UPDATE_SQL =
            "update tb_message set  " +
                    "title='%s', description='%s', createTime='%s', modifyTime='%s' " +
                    " where id='%s' ";

    @Override
    protected Class<MessageDTO> getEntityClass() {
        return MessageDTO.class;
    }

    @Override
    public boolean execute(Context context, String userId) {
        // 2.0 获取数据库中最大修改时间为后台接口参数
        String maxModifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);
        // 1.0 封装参数
        DataTypeDTO dto = new DataTypeDTO();
        // Type code 13 selects this data in the shared getDataByType request.
        dto.setType(13);
        dto.setMaxModifyTime(maxModifyTime);
        dto.setToken(getToken(context));
        dto.setClientType("ye_teacher");
        JSONObject param = new JSONObject();
        param.put("params", dto);
        // The log tags here read evaluate, so message sync output shows up under those tags.
        Log.d(" evaluate param ", JSON.toJSONString(param));
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType",
                JSON.toJSONString(param), new ApiCallback<String>() {
                    @Override
                    public void onDownloadProgress(ApiProgress progress) {

                    }

                    @Override
                    public void onSuccess(ApiResponse response, String body) {
                        // 4.0 处理返回结果
                        Log.d(" evaluate success ", body);
                        JSONObject object = JSONObject.parseObject(body);
                        // A missing body, unparseable JSON or a non-success code skips the merge.
                        if (object != null && TextUtils.equals((String) object.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                            List<MessageDTO> returnDTOList = JSON.parseObject(object.get("returnValue").toString(),
                                    new TypeReference<List<MessageDTO>>() {
                                    });

                            List<String> list = new ArrayList<>();
                            for (MessageDTO returnDTO : returnDTOList) {
                                // The existence check decides the statement type, and the id is
                                // escaped before it goes into the quoted WHERE value.
                                MessageDTO dbRecord = selectOneSQL(context, String.format(FIND_ID_EXIST_SQL, escapeSql(returnDTO.getId())));
                                if (dbRecord == null) { //如果没有,需要insert
                                    list.add(generateInsertSQL(returnDTO));
                                } else {
                                    list.add(generateUpdateSQL(returnDTO));
                                }
                            }
                            // All queued statements run in one call after the loop has classified
                            // every record.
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
        return true;
    }

    public String generateUpdateSQL(MessageDTO entity) {
        // Only four fields plus the id are written, and the id fills the trailing WHERE
        // placeholder.
        return String.format(UPDATE_SQL, escapeSql(entity.getTitle()), escapeSql(entity.getDescription()),
                escapeSql(entity.getCreateTime()), escapeSql(entity.getModifyTime()), escapeSql(entity.getId()));
    }

    public String generateInsertSQL(MessageDTO entity) {
        // The literal 0 fills the status column, so any status carried by the incoming record is
        // not used on insert.
        return String.format(INSERT_SQL, escapeSql(entity.getId()), escapeSql(entity.getTitle()), escapeSql(entity.getDescription()),
                0, escapeSql(entity.getCreateTime()), escapeSql(entity.getModifyTime()));
    }

    private static String escapeSql(Object value) {
        // Doubles single quotes so that, for example, it's is stored from the literal it''s. A
        // null argument is formatted as the text null.
        return value == null ? null : value.toString().replace("'", "''");
    }
}
