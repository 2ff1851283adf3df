/*
 * Pulls changed textbook rows from the server into the local tb_resource_textbook table. execute
 * reads the newest local modifyTime and sends it with type 21 to the getDataByType endpoint. It
 * then returns true at once; the writing happens later in the asynchronous onSuccess callback.
 * There each returned row is looked up locally by id and turned into an INSERT or an UPDATE string
 * by the generate methods, and the whole batch goes to execSQL after the loop. Values are spliced
 * into the SQL templates through sqlText, and every row written gets download set to 0.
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
import eeui.android.iflytekHyapp.module.sync.dto.source.ResourceTextbookDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步课本
 *
 */
public class ExecuteResourceTextbookService extends BaseExecuteService<ResourceTextbookDTO> implements IExecuteService  {

    // 删除sql -- 第一个%s：主键id
    public static String DELETE_SQL = "delete tb_resource_textbook where id = '%s' ";
    // 根据主键id查询数据 -- 第一个%s：主键id
    public static String FIND_ID_EXIST_SQL = " select * from tb_resource_textbook where id = '%s' ";
    // 最新数据的更新
    public static String FIND_MAX_MODIFY_TIME_SQL = " select max(modifyTime) modifyTime from tb_resource_textbook ";
    /**
     * Eighteen quoted placeholders, filled strictly left to right by generateInsertSQL; the last
     * one gets the literal 0 for download, stored as '0'. A new column needs a placeholder here
     * and an argument there in the same position.
     */
    public static String INSERT_SQL = "insert into tb_resource_textbook(" +
            "  id, name, namePinyin, content, contentPinyin, catalogName, catalogPage, unitName, coverUrl, resourceUrl, " +
            " menuCode, grade, term, sort, offline, createTime, modifyTime, download" +
            "  ) values (" +
            "  '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
            " '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s' )";
    /**
     * Seventeen SET placeholders and then the id in the WHERE clause, so generateUpdateSQL must
     * pass the id last; every column, createTime included, is overwritten from the remote row.
     */
    public static String UPDATE_SQL = "update tb_resource_textbook set " +
            " name='%s', namePinyin='%s', content='%s', contentPinyin='%s', catalogName='%s', " +
            "catalogPage='%s', unitName='%s', coverUrl='%s', resourceUrl='%s', menuCode='%s', " +
            " grade='%s', term='%s', sort='%s', offline='%s', createTime='%s', modifyTime='%s', download='%s' " +
            " where id='%s' ";


    /**
     * 1、获取教材最新更新数据
     * 2、调研接口获取远程更新库表
     * 3、本地数据存入库表
     */
    @Override
    public boolean execute(Context context, String token) {

        // 1、获取文档最新更新时间
        String maxModifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);

        // 2、更新远程数据
        DataTypeDTO dataTypeDTO = new DataTypeDTO();
        // Type value sent to the getDataByType path for textbooks; the video and setting services
        // in this package send 23 and 11 to the same path.
        dataTypeDTO.setType(21);
        // The local maximum modifyTime goes to the server with the request. When a call fails
        // nothing is written locally, so the next run sends the same value again.
        dataTypeDTO.setMaxModifyTime(maxModifyTime);
        dataTypeDTO.setToken(getToken(context));
        dataTypeDTO.setClientType("ye_teacher");
        JSONObject param = new JSONObject();
        param.put("params",dataTypeDTO);
        LogUtils.d(" textbook param ",JSON.toJSONString(param));
        // The request is asynchronous and execute does not wait for any callback, so its true
        // result says nothing about whether the sync worked.
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType", JSON.toJSONString(param), new ApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse response, String responseData) {
                LogUtils.d(" textbook success ",responseData);
                JSONObject jsonObject = JSONObject.parseObject(responseData);
                // The body is used only when it parses to an object whose code equals the success
                // code; any other reply is dropped without touching the table.
                if (jsonObject != null && TextUtils.equals((String) jsonObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())){
                    // returnValue is serialized back to text and parsed by fastjson as a typed
                    // list, so each element becomes a ResourceTextbookDTO.
                    List<ResourceTextbookDTO> dataList = JSON.parseObject(jsonObject.get("returnValue").toString(), new TypeReference<List<ResourceTextbookDTO>>(){});
                    List<String> sqlList = new ArrayList<>();
                    for (ResourceTextbookDTO target : dataList) {
                        // 3、根据id获取本地库存是否存在
                        ResourceTextbookDTO source = selectOneSQL(context,String.format(FIND_ID_EXIST_SQL,sqlText(target.getId())));
                        // An id already present locally is updated in place and a new one is
                        // inserted, so syncing the same row twice leaves one row.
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
                // Failures and exceptions are only logged; no local row changes.
                LogUtils.d(" textbook failed ",response.toString());
            }

            @Override
            public void onHttpDone() {

            }

            @Override
            public void onException(Exception ex) {
                LogUtils.d(" textbook exception ",ex.toString());
            }

            @Override
            public void onDownloadProgress(ApiProgress progress) {

            }
        });

        return true;
    }

    /**
     * Supplies the DTO class the base class works with for this table.
     */
    @Override
    protected Class<ResourceTextbookDTO> getEntityClass() {
        return ResourceTextbookDTO.class;
    }

    /**
     * Turns any value into SQL text with String.valueOf and doubles each single quote, e.g. Tom's
     * becomes Tom''s, so it stays inside the '%s' quotes; a null value becomes the text null.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Every column comes from target, and download is written as 0, so a textbook changed on the
     * server is marked as not downloaded again.
     */
    public String generateUpdateSQL(ResourceTextbookDTO source,ResourceTextbookDTO target){
        return String.format(UPDATE_SQL,
                sqlText(target.getName()),sqlText(target.getNamePinyin()),sqlText(target.getContent()),sqlText(target.getContentPinyin()),sqlText(target.getCatalogName()),
                sqlText(target.getCatalogPage()),sqlText(target.getUnitName()),sqlText(target.getCoverUrl()),sqlText(target.getResourceUrl()),sqlText(target.getMenuCode()),
                sqlText(target.getGrade()),sqlText(target.getTerm()),sqlText(target.getSort()),sqlText(target.getOffline()),sqlText(target.getCreateTime()),
                sqlText(target.getModifyTime()),0,
                sqlText(target.getId()));
    }

    /**
     * Builds the INSERT for an id missing locally; the argument order follows INSERT_SQL's column
     * list and ends with 0 for download.
     */
    public String generateInsertSQL(ResourceTextbookDTO target){
        return String.format(INSERT_SQL,
                sqlText(target.getId()),sqlText(target.getName()),sqlText(target.getNamePinyin()),sqlText(target.getContent()),sqlText(target.getContentPinyin()),
                sqlText(target.getCatalogName()),sqlText(target.getCatalogPage()),sqlText(target.getUnitName()),sqlText(target.getCoverUrl()),sqlText(target.getResourceUrl()),
                sqlText(target.getMenuCode()),sqlText(target.getGrade()),sqlText(target.getTerm()),sqlText(target.getSort()),sqlText(target.getOffline()),
                sqlText(target.getCreateTime()),sqlText(target.getModifyTime()),0);
    }

}
