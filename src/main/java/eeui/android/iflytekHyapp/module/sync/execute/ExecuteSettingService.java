/*
 * Pulls changed configuration rows from the server into the local tb_setting table. execute sends
 * the newest local modifyTime with type 11 and returns true without waiting for the reply. When
 * the reply succeeds, each returned row is inserted if its id is not stored yet. A stored row is
 * overwritten only when its version equals the remote version; otherwise no statement is made for
 * it. The collected statements are run together by execSQL after the loop, with values quoted
 * through sqlText.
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
import eeui.android.iflytekHyapp.module.sync.dto.source.SettingDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步配置信息
 *
 */
public class ExecuteSettingService extends BaseExecuteService<SettingDTO> implements IExecuteService {

    // 根据主键id查询数据 -- 第一个%s：主键id
    public static String FIND_ID_EXIST_SQL = " select * from tb_setting where id = '%s' ";
    // 最新数据的更新
    public static String FIND_MAX_MODIFY_TIME_SQL = " select max(modifyTime) modifyTime from tb_setting ";
    // 不存在,需要新增
    public static String INSERT_SQL = "insert into tb_setting(" +
            "  id, name, code, value, type, version, createTime, modifyTime " +
            " ) values (" +
            "  '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s'" +
            "  )";
    // 已存在,需要修改
    public static String UPDATE_SQL = "update tb_setting set " +
            " name='%s', code='%s', value='%s', type='%s', version='%s', createTime='%s', modifyTime='%s' " +
            " where id='%s' ";

    /**
     * 1、获取配置信息最新更新数据
     * 2、调研接口获取远程更新库表
     * 3、本地数据存入库表
     */
    @Override
    public boolean execute(Context context,String token) {
        // 1、获取文档最新更新时间
        String maxModifyTime = findMaxModifyTime(context,FIND_MAX_MODIFY_TIME_SQL);

        // 2、更新远程数据
        DataTypeDTO dataTypeDTO = new DataTypeDTO();
        // Type value for settings on the shared getDataByType path; the textbook and video
        // services send 21 and 23.
        dataTypeDTO.setType(11);
        dataTypeDTO.setMaxModifyTime(maxModifyTime);
        dataTypeDTO.setToken(getToken(context));
        dataTypeDTO.setClientType("ye_teacher");
        JSONObject param = new JSONObject();
        param.put("params",dataTypeDTO);
        LogUtils.d(" setting param ",JSON.toJSONString(param));
        // Asynchronous request; execute has already returned true by the time any callback runs.
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType", JSON.toJSONString(param), new ApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse response, String responseData) {
                LogUtils.d(" setting success ",responseData);
                JSONObject jsonObject = JSONObject.parseObject(responseData);
                // Only a reply whose code matches the success code is handled; any other leaves
                // tb_setting untouched.
                if (jsonObject != null && TextUtils.equals((String) jsonObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())){
                    // returnValue is serialized back and parsed by fastjson as a typed list of
                    // SettingDTO.
                    List<SettingDTO> dataList = JSON.parseObject(jsonObject.get("returnValue").toString(), new TypeReference<List<SettingDTO>>(){});
                    List<String> sqlList = new ArrayList<>();
                    for (SettingDTO target : dataList) {
                        // 3、根据id获取本地库存是否存在
                        SettingDTO source = selectOneSQL(context,String.format(FIND_ID_EXIST_SQL,sqlText(target.getId())));
                        // 需要新增
                        if (source == null){
                            // A new id is always inserted, whatever its version.
                            sqlList.add(generateInsertSQL(target));
                        }else {
                            // 版本号一致时才更新
                            if (TextUtils.equals(source.getVersion().toString(),target.getVersion().toString())){
                                // Reached only when the two versions are equal as strings.
                                // Example: local 3 and remote 3, so the row is overwritten; remote
                                // 4 against local 3 makes no statement and the local row stays as
                                // it is.
                                sqlList.add(generateUpdateSQL(target));
                            }
                        }
                    }
                    // 4、本地库存插入
                    execSQL(context, sqlList);
                }
            }

            @Override
            public void onFailed(ApiResponse response) {
                // Failures and exceptions are only logged; nothing is written.
                LogUtils.d("setting failed ",response.toString());
            }

            @Override
            public void onHttpDone() {

            }

            @Override
            public void onException(Exception ex) {
                LogUtils.d(" setting exception ",ex.toString());
            }

            @Override
            public void onDownloadProgress(ApiProgress progress) {

            }
        });

        return true;
    }

    @Override
    protected Class<SettingDTO> getEntityClass() {
        return SettingDTO.class;
    }

    /**
     * String.valueOf then each single quote doubled, so a value such as O'Neil becomes O''Neil;
     * null becomes the text null.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Seven SET values in UPDATE_SQL order, then the id for the WHERE clause; version is written
     * from target as well.
     */
    public String generateUpdateSQL(SettingDTO target){
        return String.format(UPDATE_SQL,
                sqlText(target.getName()),sqlText(target.getCode()),sqlText(target.getValue()),sqlText(target.getType()),sqlText(target.getVersion()),
                sqlText(target.getCreateTime()),sqlText(target.getModifyTime()),
                sqlText(target.getId()));
    }

    /**
     * Eight values in INSERT_SQL column order, starting with the id.
     */
    public String generateInsertSQL(SettingDTO target){
        return String.format(INSERT_SQL,
                sqlText(target.getId()),sqlText(target.getName()),sqlText(target.getCode()),sqlText(target.getValue()),sqlText(target.getType()),
                sqlText(target.getVersion()),sqlText(target.getCreateTime()),sqlText(target.getModifyTime()));
    }

}
