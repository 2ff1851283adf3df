/*
 * Pulls ability-lang resource records from the shared sync endpoint and merges them into
 * tb_resource_ability_lang. execute sends the newest local modifyTime with type code 25, the token
 * and the client type, and returns true before the response arrives. On a success code, the
 * callback fetches the stored row, if any, for each returned id. With no stored row it queues an
 * insert whose download column is 0. Otherwise it queues an update and passes both the stored row
 * and the incoming record, so the download value is derived from both. All queued statements run
 * together in one execSQL call, and failures and exceptions are only logged.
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
import eeui.android.iflytekHyapp.module.sync.dto.source.ResourceAbilityLangDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * @program: iflytekHyapp
 */
public class ExecuteResourceAbilityLangService extends BaseExecuteService<ResourceAbilityLangDTO> implements IExecuteService {
    /**
     * Aliased as modifyTime, so the single result column keeps the table's column name.
     */
    public static String FIND_MAX_MODIFY_TIME_SQL =
            " select max(modifyTime) modifyTime from tb_resource_ability_lang ";

    /**
     * Issued once per returned record, and its result is kept in full for the update branch.
     */
    public static String FIND_ID_EXIST_SQL =
            " select * from tb_resource_ability_lang where id = '%s' ";

    /**
     * Twenty-one quoted placeholders: the first twenty take record fields in column order and the
     * last takes download.
     */
    public static String INSERT_SQL =
            "insert into tb_resource_ability_lang( " +
                    " id, menuCode, grade, term, name, namePinyin, coverUrl, resourceUrl, content, answer, "
                    + " description, type, item, itemPinyin, stem, stemPinyin, sort, offline, createTime, modifyTime, "
                    + " download "
                    + " ) values ( "
                    + "  '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', "
                    + "  '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', "
                    + "  '%s' "
                    + ") ";

    /**
     * Sets the same columns as the insert except id, which is the final placeholder for the WHERE
     * clause. The argument order in generateUpdateSQL must match this list exactly.
     */
    public static String UPDATE_SQL =
            "update tb_resource_ability_lang set " +
                    " menuCode='%s', grade='%s', term='%s', name='%s', namePinyin='%s', coverUrl='%s', resourceUrl='%s', "
                    + "content='%s', answer='%s', description='%s', " +
                    " type='%s', item='%s', itemPinyin='%s', stem='%s', stemPinyin='%s', sort='%s', offline='%s', "
                    + "createTime='%s', modifyTime='%s', "
                    + "download='%s'  " +
                    " where id='%s' ";

    public static String DELETE_SQL =
            "delete tb_resource_ability_lang where id = '%s' ";


    @Override
    protected Class<ResourceAbilityLangDTO> getEntityClass() {
        return ResourceAbilityLangDTO.class;
    }

    @Override
    public boolean execute(Context context, String userId) {
        // 2.0 获取数据库中最大修改时间为后台接口参数
        String maxModifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);
        // 1.0 封装参数
        DataTypeDTO dto = new DataTypeDTO();
        // Type code 25 selects this data in the shared getDataByType request.
        dto.setType(25);
        dto.setMaxModifyTime(maxModifyTime);
        dto.setToken(getToken(context));
        dto.setClientType("ye_teacher");
        JSONObject param = new JSONObject();
        param.put("params", dto);
        Log.d(" abilityLang param ", JSON.toJSONString(param));
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType",
                JSON.toJSONString(param), new ApiCallback<String>() {
                    @Override
                    public void onDownloadProgress(ApiProgress progress) {

                    }

                    @Override
                    public void onSuccess(ApiResponse response, String body) {
                        // 4.0 处理返回结果
                        Log.d(" abilityLang success ", body);
                        JSONObject object = JSONObject.parseObject(body);
                        // sqlList is created before the code check, but it is executed only inside
                        // the success branch.
                        List<String> sqlList = new ArrayList<>();
                        // A missing body, unparseable JSON or a non-success code skips the merge
                        // and leaves the table unchanged.
                        if (object != null && TextUtils.equals((String) object.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                            List<ResourceAbilityLangDTO> returnDTOList = JSON.parseObject(object.get("returnValue").toString(),
                                    new TypeReference<List<ResourceAbilityLangDTO>>() {
                                    });
                            for (ResourceAbilityLangDTO recordDTO : returnDTOList) {
                                // The whole stored row is kept, not just a found or not-found
                                // flag, because the update branch reads it.
                                ResourceAbilityLangDTO dbRecord = selectOneSQL(context, String.format(FIND_ID_EXIST_SQL, escapeSql(recordDTO.getId())));
                                if (dbRecord == null) { //如果没有,需要insert
                                    sqlList.add(generateInsertSQL(recordDTO));
                                } else {
                                    // Passing dbRecord lets resourceHasDownload see both the
                                    // stored and the incoming row when it picks the download value
                                    // for this update.
                                    sqlList.add(generateUpdateSQL(dbRecord, recordDTO));
                                }
                            }
                            // Runs only after every returned record has been classified, so no
                            // statement executes partway through the loop.
                            execSQL(context, sqlList);
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        Log.d(" abilityLang failed ", response.toString());
                    }

                    @Override
                    public void onException(Exception exception) {
                        Log.d(" abilityLang exception ", exception.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }
                });

        // true only means the request was sent, not that anything was stored.
        return true;
    }

    /**
     * The twenty record fields are taken from the incoming entity and escaped. download is the
     * Integer from resourceHasDownload and is formatted without escaping. id comes last to match
     * the WHERE placeholder. If download were null, it would be written as the text null.
     */
    public String generateUpdateSQL(ResourceAbilityLangDTO dbRecord, ResourceAbilityLangDTO entity) {
        Integer download = resourceHasDownload(dbRecord, entity);
        return String.format(UPDATE_SQL, escapeSql(entity.getMenuCode()), escapeSql(entity.getGrade()), escapeSql(entity.getTerm()),
                escapeSql(entity.getName()), escapeSql(entity.getNamePinyin()), escapeSql(entity.getCoverUrl()),
                escapeSql(entity.getResourceUrl()), escapeSql(entity.getContent()), escapeSql(entity.getAnswer()),
                escapeSql(entity.getDescription()), escapeSql(entity.getType()), escapeSql(entity.getItem()),
                escapeSql(entity.getItemPinyin()), escapeSql(entity.getStem()), escapeSql(entity.getStemPinyin()),
                escapeSql(entity.getSort()), escapeSql(entity.getOffline()), escapeSql(entity.getCreateTime()),
                escapeSql(entity.getModifyTime()), download, escapeSql(entity.getId()));
    }

    public String generateInsertSQL(ResourceAbilityLangDTO entity) {
        // New rows start with download 0, and only updates derive the value from a stored row.
        Integer download = 0;
        return String.format(INSERT_SQL, escapeSql(entity.getId()), escapeSql(entity.getMenuCode()), escapeSql(entity.getGrade()),
                escapeSql(entity.getTerm()), escapeSql(entity.getName()), escapeSql(entity.getNamePinyin()),
                escapeSql(entity.getCoverUrl()), escapeSql(entity.getResourceUrl()), escapeSql(entity.getContent()),
                escapeSql(entity.getAnswer()), escapeSql(entity.getDescription()), escapeSql(entity.getType()),
                escapeSql(entity.getItem()), escapeSql(entity.getItemPinyin()), escapeSql(entity.getStem()),
                escapeSql(entity.getStemPinyin()), escapeSql(entity.getSort()), escapeSql(entity.getOffline()),
                escapeSql(entity.getCreateTime()), escapeSql(entity.getModifyTime()), download);
    }

    private static String escapeSql(Object value) {
        // Doubling single quotes keeps a value such as it's inside the quoted literal as it''s. A
        // null argument becomes the text null when formatted.
        return value == null ? null : value.toString().replace("'", "''");
    }
}
