/*
 * Mirrors textbook download records from the server into tb_resource_textbook_download. execute
 * sends type 26 with the newest local modifyTime to getDataByType. onSuccess parses the reply into
 * ResourceTextbookDownloadDTO rows, checks each id against the table, queues an insert or an
 * update, and runs the queue through execSQL. Other updates in this package also weigh the stored
 * row, but here generateUpdateSQL takes only the server row, and both generators write download 0.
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
import eeui.android.iflytekHyapp.module.sync.dto.source.ResourceTextbookDownloadDTO;

import java.util.ArrayList;
import java.util.List;

public class ExecuteResourceTextbookDownloadService extends BaseExecuteService<ResourceTextbookDownloadDTO>
        implements IExecuteService {
    /**
     * The maximum modifyTime read here is what the request passes on as maxModifyTime.
     */
    public static String FIND_MAX_MODIFY_TIME_SQL = " select max(modifyTime) modifyTime from tb_resource_textbook_download ";
    public static String FIND_ID_EXIST_SQL = " select * from tb_resource_textbook_download where id = '%s' ";

    /**
     * Nine columns with download seventh; generateInsertSQL puts its literal 0 in that seventh
     * slot.
     */
    public static String INSERT_SQL = "insert into tb_resource_textbook_download( " +
            " id, coverUrl, resourceUrl, menuCode, grade, term, download, createTime, modifyTime " +
            " ) values ( " +
            " '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s' " +
            " )";

    /**
     * Eight assignments with download sixth, then the id in the where clause as the ninth
     * argument.
     */
    public static String UPDATE_SQL = "update tb_resource_textbook_download set " +
            " coverUrl='%s', resourceUrl='%s', menuCode='%s', grade='%s', term='%s', download='%s', createTime='%s', modifyTime='%s' " +
            " where id='%s' ";

    @Override
    public boolean execute(Context context, String options) {
        String modifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);

        DataTypeDTO param = new DataTypeDTO();
        // Type 26 is what sets this request apart from the sibling services posting to the same
        // path.
        param.setType(26);
        param.setMaxModifyTime(modifyTime);
        param.setToken(getToken(context));
        param.setClientType("ye_teacher");

        JSONObject json = new JSONObject();
        json.put("params", param);

        Log.d(" evaluate param ", JSON.toJSONString(json));
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType",
                JSON.toJSONString(json), new ApiCallback<String>() {

                    @Override
                    public void onSuccess(ApiResponse apiResponse, String response) {
                        Log.d(" tb download success ", response);

                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (null != jsonObject) {
                            // Anything but the success code ends the callback with no write and no
                            // log.
                            if (TextUtils.equals((String) jsonObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                                List<ResourceTextbookDownloadDTO> dtos = JSON.parseObject(jsonObject.get("returnValue").toString(),
                                        new TypeReference<List<ResourceTextbookDownloadDTO>>() {
                                        });

                                List<String> sqlList = new ArrayList<>();
                                for (ResourceTextbookDownloadDTO dto : dtos) {

                                    // The stored row is fetched only to test whether the id
                                    // exists; it is not passed to generateUpdateSQL.
                                    ResourceTextbookDownloadDTO local = selectOneSQL(context, String.format(FIND_ID_EXIST_SQL, escape(dto.getId())));
                                    if (null == local) {
                                        sqlList.add(generateInsertSQL(dto));
                                    } else {
                                        sqlList.add(generateUpdateSQL(dto));
                                    }
                                }
                                // Every statement is built before execSQL runs, so the lookups
                                // above see the table as it was before this response.
                                execSQL(context, sqlList);
                            }
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse apiResponse) {
                        // Only logged and never retried; the table's max modifyTime stays the same
                        // for the next run.
                        Log.d(" evaluate failed ", apiResponse.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d(" evaluate exception ", e.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }

                    @Override
                    public void onDownloadProgress(ApiProgress apiProgress) {

                    }
                });
        // Returns true whether or not the callback ever writes.
        return true;
    }

    @Override
    protected Class<ResourceTextbookDownloadDTO> getEntityClass() {
        // Supplies ResourceTextbookDownloadDTO to the generic base, matching the class's type
        // argument.
        return ResourceTextbookDownloadDTO.class;
    }

    /**
     * Every update writes download 0, so a row the server changed is downloaded again.
     */
    public String generateUpdateSQL(ResourceTextbookDownloadDTO dto) {
        // Arguments: coverUrl, resourceUrl, menuCode, grade, term, the fixed 0 for download, both
        // timestamps, then the escaped id.
        return String.format(UPDATE_SQL,
                escape(dto.getCoverUrl()),
                escape(dto.getResourceUrl()),
                escape(dto.getMenuCode()),
                escape(dto.getGrade()),
                escape(dto.getTerm()),
                0,
                escape(dto.getCreateTime()),
                escape(dto.getModifyTime()),
                escape(dto.getId()));
    }

    public String generateInsertSQL(ResourceTextbookDownloadDTO dto) {
        // New rows: id first, download 0 in seventh place, timestamps last, as INSERT_SQL lists
        // them.
        return String.format(INSERT_SQL,
                escape(dto.getId()),
                escape(dto.getCoverUrl()),
                escape(dto.getResourceUrl()),
                escape(dto.getMenuCode()),
                escape(dto.getGrade()),
                escape(dto.getTerm()),
                0,
                escape(dto.getCreateTime()),
                escape(dto.getModifyTime()));
    }

    private static String escape(Object value) {
        // String.valueOf, then quote doubling, so a URL containing it's becomes it''s inside the
        // literal, and a null value is stored as the text null.
        return String.valueOf(value).replace("'", "''");
    }
}
