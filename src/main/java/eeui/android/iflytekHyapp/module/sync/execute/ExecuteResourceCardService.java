/*
 * Keeps the local tb_resource_card table in step with card resources from the server. execute
 * sends the newest local modifyTime with type 22 to getDataByType. onSuccess turns returnValue
 * into ResourceCardDTO rows, checks each id in the local table, and queues an insert for unknown
 * ids or an update for known ones. The queued statements run together through execSQL; the
 * download flag is 0 for new rows and comes from resourceHasDownload for updated ones.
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
import eeui.android.iflytekHyapp.module.sync.dto.source.ResourceCardDTO;

import java.util.ArrayList;
import java.util.List;

public class ExecuteResourceCardService extends BaseExecuteService<ResourceCardDTO>
        implements IExecuteService {
    public static String FIND_MAX_MODIFY_TIME_SQL = " select max(modifyTime) modifyTime from tb_resource_card ";
    /**
     * The id is escaped before it is placed between the quotes, so an id holding a quote still
     * forms one literal.
     */
    public static String FIND_ID_EXIST_SQL = " select * from tb_resource_card where id = '%s' ";

    /**
     * Fifteen columns in an order of their own, with modifyTime fourth and download last;
     * generateInsertSQL's arguments must track this order position by position.
     */
    public static String INSERT_SQL = "insert into tb_resource_card( " +
            " id, catalogName, classify, coverUrl, modifyTime, resourceUrl, createTime, description, menuCode, grade, " +
            " name, term, sort, offline, download " +
            " ) values ( " +
            " '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
            " '%s', '%s', '%s', '%s', '%s' " +
            " )";

    /**
     * Fourteen set clauses followed by the id, matching generateUpdateSQL's argument order.
     */
    public static String UPDATE_SQL = "update tb_resource_card set " +
            " catalogName='%s', classify='%s', coverUrl='%s', modifyTime='%s', resourceUrl='%s', " +
            "createTime='%s', description='%s', menuCode='%s', grade='%s', name='%s', " +
            " term='%s', sort='%s', offline='%s', download='%s' " +
            " where id='%s' ";

    @Override
    public boolean execute(Context context, String options) {
        // Whatever findMaxModifyTime returns is sent unchanged as maxModifyTime.
        String modifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);

        DataTypeDTO param = new DataTypeDTO();
        param.setType(22);
        param.setMaxModifyTime(modifyTime);
        param.setToken(getToken(context));
        param.setClientType("ye_teacher");

        JSONObject json = new JSONObject();
        json.put("params", param);

        Log.d(" card param ", JSON.toJSONString(json));
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType",
                JSON.toJSONString(json), new ApiCallback<String>() {

                    @Override
                    public void onSuccess(ApiResponse apiResponse, String response) {
                        Log.d(" card success ", response);

                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (null != jsonObject) {
                            // Only the success code leads to writes; any other code ends the
                            // callback without writing or logging.
                            if (TextUtils.equals((String) jsonObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                                List<ResourceCardDTO> dtos = JSON.parseObject(jsonObject.get("returnValue").toString(),
                                        new TypeReference<List<ResourceCardDTO>>() {
                                        });

                                List<String> sqlList = new ArrayList<>();
                                for (ResourceCardDTO dto : dtos) {

                                    // Each returned card costs one local select by id to decide
                                    // between insert and update.
                                    ResourceCardDTO local = selectOneSQL(context, String.format(FIND_ID_EXIST_SQL, escape(dto.getId())));
                                    if (null == local) {
                                        sqlList.add(generateInsertSQL(dto));
                                    } else {
                                        sqlList.add(generateUpdateSQL(local, dto));
                                    }
                                }
                                // Statements run only after the loop, so the lookups above see the
                                // table as it stood before this response.
                                execSQL(context, sqlList);
                            }
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse apiResponse) {
                        // On failure or exception only a log line is written, so the table and its
                        // max modifyTime stay as they were.
                        Log.d(" card failed ", apiResponse.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d(" card exception ", e.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }

                    @Override
                    public void onDownloadProgress(ApiProgress apiProgress) {

                    }
                });
        // Returns true unconditionally; the value says nothing about whether the response was
        // applied.
        return true;
    }

    @Override
    protected Class<ResourceCardDTO> getEntityClass() {
        // Names the DTO class for the generic base, matching the ResourceCardDTO type argument.
        return ResourceCardDTO.class;
    }

    public String generateUpdateSQL(ResourceCardDTO local, ResourceCardDTO dto) {
        // download keeps whatever resourceHasDownload decides from the stored and incoming card;
        // every other column is overwritten from the server row.
        int download = resourceHasDownload(local, dto);
        return String.format(UPDATE_SQL,
                escape(dto.getCatalogName()),
                escape(dto.getClassify()),
                escape(dto.getCoverUrl()),
                escape(dto.getModifyTime()),
                escape(dto.getResourceUrl()),
                escape(dto.getCreateTime()),
                escape(dto.getDescription()),
                escape(dto.getMenuCode()),
                escape(dto.getGrade()),
                escape(dto.getName()),
                escape(dto.getTerm()),
                escape(dto.getSort()),
                escape(dto.getOffline()),
                download,
                escape(dto.getId()));
    }

    public String generateInsertSQL(ResourceCardDTO dto) {
        // Fourteen escaped server values, plus download 0 as the fifteenth.
        return String.format(INSERT_SQL,
                escape(dto.getId()),
                escape(dto.getCatalogName()),
                escape(dto.getClassify()),
                escape(dto.getCoverUrl()),
                escape(dto.getModifyTime()),
                escape(dto.getResourceUrl()),
                escape(dto.getCreateTime()),
                escape(dto.getDescription()),
                escape(dto.getMenuCode()),
                escape(dto.getGrade()),
                escape(dto.getName()),
                escape(dto.getTerm()),
                escape(dto.getSort()),
                escape(dto.getOffline()),
                0);
    }

    private static String escape(Object value) {
        // Same quoting as the other services: String.valueOf, then doubling single quotes. So a'b
        // is written as a''b, and a null getter result as the text null.
        return String.valueOf(value).replace("'", "''");
    }
}
