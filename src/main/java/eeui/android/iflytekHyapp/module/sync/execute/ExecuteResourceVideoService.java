/*
 * Pulls changed micro-lesson video rows from the server into the local tb_resource_video table. It
 * follows the same flow as the textbook service: read the newest local modifyTime, send it with
 * type 23, and return true before the asynchronous reply arrives. In onSuccess each returned row
 * becomes an INSERT or an UPDATE, depending on whether its id is already stored, and the batch is
 * run by execSQL. The content column holds the JSON list that ExecuteResourceVideoDownloadService
 * later reads for file paths. Every row written here gets download 0, so that service checks its
 * files again and sets the flag back to 1.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;
import com.iflytek.logcatView.LogUtils;

import eeui.android.iflytekHyapp.module.httpext.HttpRequestUtils;
import eeui.android.iflytekHyapp.module.sync.IExecuteService;
import eeui.android.iflytekHyapp.module.sync.constant.ErrorCodeEnum;
import eeui.android.iflytekHyapp.module.sync.dto.source.DataTypeDTO;
import eeui.android.iflytekHyapp.module.sync.dto.source.ResourceVideoDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步微课视频
 *
 */
public class ExecuteResourceVideoService extends BaseExecuteService<ResourceVideoDTO> implements IExecuteService {

    // 删除sql -- 第一个%s：主键id
    public static String DELETE_SQL = "delete tb_resource_video where id = '%s' ";
    // 根据主键id查询数据 -- 第一个%s：主键id
    public static String FIND_ID_EXIST_SQL = " select * from tb_resource_video where id = '%s' ";
    // 最新数据的更新
    public static String FIND_MAX_MODIFY_TIME_SQL = " select max(modifyTime) modifyTime from tb_resource_video ";

    /**
     * Sixteen placeholders in column order; download takes the literal 0 and content comes last,
     * after it.
     */
    public static String INSERT_SQL = "insert into tb_resource_video(" +
            "  id, grade, term, code, name, description, coverUrl, resourceUrl, sort, menuCode, type, " +
            " offline, createTime, modifyTime, download, content " +
            " ) values (" +
            "  '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
            " '%s', '%s', '%s', '%s', '%s', '%s' " +
            " )";

    /**
     * Fifteen SET placeholders and then the id in the WHERE clause; content sits after download
     * here too, so generateUpdateSQL passes the id last.
     */
    public static String UPDATE_SQL = "update tb_resource_video set " +
            " grade='%s', term='%s', code='%s', name='%s', description='%s', coverUrl='%s', resourceUrl='%s', " +
            "sort='%s', menuCode='%s', type='%s', offline='%s', " +
            " createTime='%s', modifyTime='%s', download='%s' , content = '%s' where id='%s' ";

    public static String url = "/child/source/getDataByType";

    /**
     * 1、获取微课-题目最新更新数据
     * 2、调研接口获取远程更新库表
     * 3、本地数据存入库表
     */
    @Override
    public boolean execute(Context context, String token) {

        // 1、获取文档最新更新时间
        String maxModifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);

        // 2、更新远程数据
        DataTypeDTO dataTypeDTO = new DataTypeDTO();
        // Type value for this data set on the shared getDataByType path; the textbook service
        // sends 21 and the setting service 11.
        dataTypeDTO.setType(23);
        // The local maximum modifyTime is sent with the request. When a call fails nothing is
        // written, so the next run sends the same value again.
        dataTypeDTO.setMaxModifyTime(maxModifyTime);
        dataTypeDTO.setToken(getToken(context));
        dataTypeDTO.setClientType("ye_teacher");
        JSONObject param = new JSONObject();
        param.put("params",dataTypeDTO);
        LogUtils.d(" video param ",JSON.toJSONString(param));
        // Asynchronous; the true returned below comes before any reply and does not reflect the
        // sync result.
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType", JSON.toJSONString(param), new ApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse response, String responseData) {
                LogUtils.d(" video success ",responseData);
                JSONObject jsonObject = JSONObject.parseObject(responseData);
                // Only an object whose code matches the success code is processed; anything else
                // is ignored without writing.
                if (jsonObject != null && TextUtils.equals((String) jsonObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())){
                    // returnValue is turned back into text and parsed by fastjson as a typed list
                    // of ResourceVideoDTO.
                    List<ResourceVideoDTO> dataList = JSON.parseObject(jsonObject.get("returnValue").toString(), new TypeReference<List<ResourceVideoDTO>>(){});
                    List<String> sqlList = new ArrayList<>();
                    for (ResourceVideoDTO target : dataList) {
                        // 3、根据id获取本地库存是否存在
                        ResourceVideoDTO source = selectOneSQL(context,String.format(FIND_ID_EXIST_SQL,sqlText(target.getId())));
                        // A stored id gets an UPDATE and a new id an INSERT, so repeated syncs
                        // keep one row per id.
                        if (source == null){
                            // insert
                            sqlList.add(generateInsertSQL(target));
                        }else {
                            // update
                            sqlList.add(generateUpdateSQL(source,target));
                        }
                    }
                    // 4、本地库存插入
                    execSQL(context, sqlList);
                }
            }

            @Override
            public void onFailed(ApiResponse response) {
                // Failures and exceptions are only logged and leave the table unchanged.
                LogUtils.d(" video failed ",response.toString());
            }

            @Override
            public void onHttpDone() {

            }

            @Override
            public void onException(Exception ex) {
                LogUtils.d(" video exception ",ex.toString());
            }

            @Override
            public void onDownloadProgress(ApiProgress progress) {

            }
        });

        return true;
    }

    @Override
    protected Class<ResourceVideoDTO> getEntityClass() {
        return ResourceVideoDTO.class;
    }

    /**
     * String.valueOf then each single quote doubled, e.g. it's becomes it''s; null turns into the
     * text null.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 更新数据时的下载状态，一律重置为未下载
     */
    private int resourceHasDownload(ResourceVideoDTO source, ResourceVideoDTO target){
        // The constant 0 lands in the download column of UPDATE_SQL, so a video changed on the
        // server has its files checked again by the download service.
        return 0;
    }

    /**
     * All values come from target in UPDATE_SQL's order, with the download value fourteenth,
     * content fifteenth and id last.
     */
    public String generateUpdateSQL(ResourceVideoDTO source,ResourceVideoDTO target){
        return String.format(UPDATE_SQL,
                sqlText(target.getGrade()),sqlText(target.getTerm()),sqlText(target.getCode()),sqlText(target.getName()),sqlText(target.getDescription()),
                sqlText(target.getCoverUrl()),sqlText(target.getResourceUrl()),sqlText(target.getSort()),sqlText(target.getMenuCode()),sqlText(target.getType()),
                sqlText(target.getOffline()),sqlText(target.getCreateTime()),sqlText(target.getModifyTime()),resourceHasDownload(source,target),sqlText(target.getContent()),
                sqlText(target.getId()));
    }

    /**
     * Builds the INSERT for an id not yet stored; the 0 fills download and content follows it.
     */
    public String generateInsertSQL(ResourceVideoDTO target){
        return String.format(INSERT_SQL,
                sqlText(target.getId()),sqlText(target.getGrade()),sqlText(target.getTerm()),sqlText(target.getCode()),sqlText(target.getName()),
                sqlText(target.getDescription()),sqlText(target.getCoverUrl()),sqlText(target.getResourceUrl()),sqlText(target.getSort()),sqlText(target.getMenuCode()),
                sqlText(target.getType()),sqlText(target.getOffline()),
                sqlText(target.getCreateTime()),sqlText(target.getModifyTime()),0,
                sqlText(target.getContent()));
    }

}
