/*
 * Synchronises resource menu entries from the server into tb_resource_menu. execute posts type 29
 * and the local maximum modifyTime to getDataByType. The success callback parses returnValue into
 * ResourceMenuDTO rows, picks insert or update for each id by querying the table, and runs the
 * collected statements with execSQL. Each menu row's download column is set to 0 on insert and
 * computed by resourceHasDownload on update.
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
import eeui.android.iflytekHyapp.module.sync.dto.source.ResourceMenuDTO;

import java.util.ArrayList;
import java.util.List;

public class ExecuteResourceMenuService extends BaseExecuteService<ResourceMenuDTO>
        implements IExecuteService {
    public static String FIND_MAX_MODIFY_TIME_SQL = " select max(modifyTime) modifyTime from tb_resource_menu";
    public static String FIND_ID_EXIST_SQL = " select * from tb_resource_menu where id = '%s' ";

    /**
     * Twelve columns, with parentId, type, sort and coverUrl after the two timestamps. UPDATE_SQL
     * lists its columns in a different order, so each generator must follow its own statement.
     */
    public static String INSERT_SQL = "insert into tb_resource_menu( " +
            " id, name, code, grade, term, createTime, modifyTime, parentId," +
            "type, sort, coverUrl, download" +
            " ) values ( " +
            " '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
            "'%s', '%s'" +
            " )";

    /**
     * Eleven assignments, then the id; unlike in INSERT_SQL, grade and term come after type here.
     */
    public static String UPDATE_SQL = "update tb_resource_menu set " +
            " name='%s', code='%s', parentId='%s', type='%s', grade='%s', " +
            "term='%s', sort='%s',coverUrl='%s', createTime='%s', modifyTime='%s', download='%s'" +
            " where id='%s' ";

    @Override
    public boolean execute(Context context, String options) {
        String modifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);

        DataTypeDTO param = new DataTypeDTO();
        // Type 29 is the value this service sends to the shared endpoint, and the reply is parsed
        // as ResourceMenuDTO.
        param.setType(29);
        param.setMaxModifyTime(modifyTime);
        param.setToken(getToken(context));
        param.setClientType("ye_teacher");

        JSONObject json = new JSONObject();
        json.put("params", param);

        Log.d("resource menu param ", JSON.toJSONString(json));
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType",
                JSON.toJSONString(json), new ApiCallback<String>() {

                    @Override
                    public void onSuccess(ApiResponse apiResponse, String response) {
                        Log.d(" paper success ", response);

                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (null != jsonObject) {
                            // Writes happen only for a success code; other codes are ignored
                            // without a log line.
                            if (TextUtils.equals((String) jsonObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                                List<ResourceMenuDTO> dtos = JSON.parseObject(jsonObject.get("returnValue").toString(),
                                        new TypeReference<List<ResourceMenuDTO>>() {
                                        });

                                List<String> sqlList = new ArrayList<>();
                                for (ResourceMenuDTO dto : dtos) {

                                    // Looks the id up locally: a missing row means insert, an
                                    // existing one means update, and that stored row is passed on
                                    // so its download state can be weighed.
                                    ResourceMenuDTO local = selectOneSQL(context, String.format(FIND_ID_EXIST_SQL, escape(dto.getId())));
                                    if (null == local) {
                                        sqlList.add(generateInsertSQL(dto));
                                    } else {
                                        sqlList.add(generateUpdateSQL(local, dto));
                                    }
                                }
                                // A single execSQL call after the loop, so nothing reaches the
                                // table until every returned row is mapped.
                                execSQL(context, sqlList);
                            }
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse apiResponse) {
                        // Errors are only logged; the next execute sends the same maxModifyTime
                        // again.
                        Log.d(" video failed ", apiResponse.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d(" video exception ", e.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }

                    @Override
                    public void onDownloadProgress(ApiProgress apiProgress) {

                    }
                });
        // Always true, whatever the callback's result.
        return true;
    }

    @Override
    protected Class<ResourceMenuDTO> getEntityClass() {
        return ResourceMenuDTO.class;
    }

    public String generateUpdateSQL(ResourceMenuDTO local, ResourceMenuDTO dto) {
        // download comes from resourceHasDownload over the stored and new menu rows.
        int download = resourceHasDownload(local, dto);
        // Order: name, code, parentId, type, grade, term, sort, coverUrl, createTime, modifyTime,
        // download, then the id for the where clause.
        return String.format(UPDATE_SQL,
                escape(dto.getName()),
                escape(dto.getCode()),
                escape(dto.getParentId()),
                escape(dto.getType()),
                escape(dto.getGrade()),
                escape(dto.getTerm()),
                escape(dto.getSort()),
                escape(dto.getCoverUrl()),
                escape(dto.getCreateTime()),
                escape(dto.getModifyTime()),
                download,
                escape(dto.getId()));
    }

    public String generateInsertSQL(ResourceMenuDTO dto) {
        // Argument order follows INSERT_SQL: id, name, code, grade, term, the two timestamps,
        // parentId, type, sort, coverUrl, and download 0.
        return String.format(INSERT_SQL,
                escape(dto.getId()),
                escape(dto.getName()),
                escape(dto.getCode()),
                escape(dto.getGrade()),
                escape(dto.getTerm()),
                escape(dto.getCreateTime()),
                escape(dto.getModifyTime()),
                escape(dto.getParentId()),
                escape(dto.getType()),
                escape(dto.getSort()),
                escape(dto.getCoverUrl()),
                0);
    }

    private static String escape(Object value) {
        // Doubles single quotes after String.valueOf, so a menu named Kid's Songs appears as
        // Kid''s Songs in the SQL text, which the database reads as Kid's Songs; null becomes the
        // text null.
        return String.valueOf(value).replace("'", "''");
    }
}
