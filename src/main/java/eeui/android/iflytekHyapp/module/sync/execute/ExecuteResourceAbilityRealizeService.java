/*
 * Pulls changed ability-realize rows from the server and mirrors them into the local
 * tb_resource_ability_realize table. execute reads the largest stored modifyTime and sends it to
 * the shared getDataByType endpoint with type 24, a token and a client type. In onSuccess, each
 * returned id is looked up locally to choose between generateInsertSQL and generateUpdateSQL.
 * Every statement is built by String.format over quoted placeholders, each value passes through
 * escape, and the finished batch goes to execSQL from the base class.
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
import eeui.android.iflytekHyapp.module.sync.dto.source.ResourceAbilityRealizeDTO;

import java.util.ArrayList;
import java.util.List;

public class ExecuteResourceAbilityRealizeService extends BaseExecuteService<ResourceAbilityRealizeDTO>
        implements IExecuteService {
    /**
     * Its single result, aliased as modifyTime, is sent in the request as maxModifyTime.
     */
    public static String FIND_MAX_MODIFY_TIME_SQL = " select max(modifyTime) modifyTime from tb_resource_ability_realize ";
    public static String FIND_ID_EXIST_SQL = " select * from tb_resource_ability_realize where id = '%s' ";

    /**
     * Seventeen columns and seventeen quoted placeholders. generateInsertSQL must pass its values
     * in exactly this column order, and every value, numbers included, is written as a quoted text
     * literal.
     */
    public static String INSERT_SQL = "insert into tb_resource_ability_realize( " +
            " id, menuCode, grade, term, name, namePinyin, coverUrl, resourceUrl, content, answer, " +
            " description, type, sort, offline, createTime, modifyTime, download " +
            ")  values ( " +
            " '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
            " '%s', '%s', '%s', '%s', '%s', '%s', '%s' " +
            " )";

    /**
     * Sixteen assignments are followed by the id in the where clause, so the id is always the last
     * format argument.
     */
    public static String UPDATE_SQL = "update tb_resource_ability_realize set " +
            " menuCode='%s', grade='%s', term='%s', name='%s', namePinyin='%s', " +
            "coverUrl='%s', resourceUrl='%s', content='%s', answer='%s', description='%s', " +
            " type='%s', sort='%s', offline='%s', createTime='%s', modifyTime='%s', download='%s' " +
            " where id='%s' ";

    public static String DELETE_SQL = "delete tb_resource_ability_realize where id = '%s' ";

    @Override
    public boolean execute(Context context, String options) {
        String modifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);

        DataTypeDTO param = new DataTypeDTO();
        // Type 24 is the only request value that differs from the other services posting to the
        // same path.
        param.setType(24);
        param.setMaxModifyTime(modifyTime);
        param.setToken(getToken(context));
        param.setClientType("ye_teacher");

        JSONObject json = new JSONObject();
        json.put("params", param);

        Log.d(" abilityReal param ", JSON.toJSONString(json));
        // The table is written only inside onSuccess; execute itself returns true whatever the
        // request outcome.
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType",
                JSON.toJSONString(json), new ApiCallback<String>() {

                    @Override
                    public void onSuccess(ApiResponse apiResponse, String response) {
                        Log.d(" abilityReal success ", response);

                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (null != jsonObject) {
                            // A parsed body whose code differs from the success code is dropped
                            // without a log line, and no row changes.
                            if (TextUtils.equals((String) jsonObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                                List<ResourceAbilityRealizeDTO> dtos = JSON.parseObject(jsonObject.get("returnValue").toString(),
                                        new TypeReference<List<ResourceAbilityRealizeDTO>>() {
                                        });

                                List<String> sqlList = new ArrayList<>();
                                for (ResourceAbilityRealizeDTO dto : dtos) {

                                    // One local query per returned row: no stored row with that id
                                    // means insert, otherwise update. Two returned rows sharing a
                                    // new id would each produce an insert, because nothing is
                                    // written until the loop ends.
                                    ResourceAbilityRealizeDTO local = selectOneSQL(context, String.format(FIND_ID_EXIST_SQL, escape(dto.getId())));
                                    if (null == local) {
                                        sqlList.add(generateInsertSQL(dto));
                                    } else {
                                        sqlList.add(generateUpdateSQL(local, dto));
                                    }
                                }
                                // Runs the whole batch in one call once every row has its
                                // statement; an empty returnValue gives an empty list.
                                execSQL(context, sqlList);
                            }
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse apiResponse) {
                        // Failures and exceptions are only logged and never retried, so the next
                        // run sends the same maxModifyTime again.
                        Log.d(" abilityReal failed ", apiResponse.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d(" abilityReal exception ", e.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }

                    @Override
                    public void onDownloadProgress(ApiProgress apiProgress) {

                    }
                });
        return true;
    }

    @Override
    protected Class<ResourceAbilityRealizeDTO> getEntityClass() {
        return ResourceAbilityRealizeDTO.class;
    }

    public String generateUpdateSQL(ResourceAbilityRealizeDTO local, ResourceAbilityRealizeDTO dto) {
        // The download value comes from resourceHasDownload, which compares the stored row with
        // the incoming one, instead of the fixed 0 used for inserts.
        int download = resourceHasDownload(local, dto);

        // Arguments follow UPDATE_SQL's order. The int download is formatted through %s, so 1
        // becomes '1', and the escaped id comes last for the where clause.
        return String.format(UPDATE_SQL,
                escape(dto.getMenuCode()),
                escape(dto.getGrade()),
                escape(dto.getTerm()),
                escape(dto.getName()),
                escape(dto.getNamePinyin()),
                escape(dto.getCoverUrl()),
                escape(dto.getResourceUrl()),
                escape(dto.getContent()),
                escape(dto.getAnswer()),
                escape(dto.getDescription()),
                escape(dto.getType()),
                escape(dto.getSort()),
                escape(dto.getOffline()),
                escape(dto.getCreateTime()),
                escape(dto.getModifyTime()), download,
                escape(dto.getId()));
    }

    public String generateInsertSQL(ResourceAbilityRealizeDTO dto) {
        // New rows always start with download 0.
        return String.format(INSERT_SQL,
                escape(dto.getId()),
                escape(dto.getMenuCode()),
                escape(dto.getGrade()),
                escape(dto.getTerm()),
                escape(dto.getName()),
                escape(dto.getNamePinyin()),
                escape(dto.getCoverUrl()),
                escape(dto.getResourceUrl()),
                escape(dto.getContent()),
                escape(dto.getAnswer()),
                escape(dto.getDescription()),
                escape(dto.getType()),
                escape(dto.getSort()),
                escape(dto.getOffline()),
                escape(dto.getCreateTime()),
                escape(dto.getModifyTime()),
                0
        );
    }

    private static String escape(Object value) {
        // Turns any value into text and doubles each single quote so it stays inside the quoted
        // literal: it's becomes it''s. A null field becomes the four letters null, not SQL NULL,
        // and a number such as 3 becomes 3.
        return String.valueOf(value).replace("'", "''");
    }
}
