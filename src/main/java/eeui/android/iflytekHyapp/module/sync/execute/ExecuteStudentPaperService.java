/*
 * Syncs the student paper list from the server into tb_student_paper, using the newest local
 * modifyTime as the cursor. execute posts that time with data type 27 to getDataByType. For each
 * paper returned, the callback checks whether its id is already stored. It queues an insert with
 * download 0 for new papers, or an update that keeps the flag computed by resourceHasDownload for
 * existing ones, and then runs the whole list through execSQL. It follows the same pattern as the
 * paper question sync, with fewer columns.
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
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentPaperDTO;

import java.util.ArrayList;
import java.util.List;

public class ExecuteStudentPaperService extends BaseExecuteService<StudentPaperDTO> implements IExecuteService {


    /**
     * The newest stored modifyTime limits the request to papers changed after it.
     */
    public static String FIND_MAX_MODIFY_TIME_SQL = " select max(modifyTime) modifyTime from tb_student_paper ";

    /**
     * One lookup per returned paper decides whether an insert or an update is queued.
     */
    public static String FIND_ID_EXIST_SQL = " select * from tb_student_paper where id = '%s' ";

    /**
     * Seven assignments and then the id for the WHERE clause; generateUpdateSQL passes eight
     * values with the id last.
     */
    public static String UPDATE_SQL = "update tb_student_paper set "
            + " name='%s', code='%s', grade='%s', term='%s', createTime='%s',"
            + " modifyTime='%s', download='%s' where id='%s' ";

    /**
     * Eight columns and eight placeholders ending in download, filled by generateInsertSQL in this
     * order.
     */
    public static String INSERT_SQL = "insert into tb_student_paper( "
            + " id, name, code, grade, term, createTime, modifyTime, download "
            + ") values ( "
            + " '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s' "
            + ")";


    @Override
    public boolean execute(Context context, String schoolId) {
        String maxModifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);
        DataTypeDTO dataTypeDTO = new DataTypeDTO();
        dataTypeDTO.setType(27);
        dataTypeDTO.setMaxModifyTime(maxModifyTime);
        dataTypeDTO.setToken(getToken(context));
        dataTypeDTO.setClientType("ye_teacher");
        JSONObject body = new JSONObject();
        body.put("params", dataTypeDTO);
        Log.d("student paper param ", JSON.toJSONString(body));
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType",
                JSON.toJSONString(body), new ApiCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse response, String responseData) {
                        Log.d(" paper success ", responseData);
                        JSONObject resultObject = JSONObject.parseObject(responseData);
                        // An empty body or a non-SUCCESS code stops here with no change to the
                        // table.
                        if (resultObject == null) return;
                        if (!TextUtils.equals((String) resultObject.get("code"),
                                ErrorCodeEnum.SUCCESS.getCode())) return;
                        List<StudentPaperDTO> studentPaperList =
                                JSON.parseObject(resultObject.get("returnValue").toString(),
                                        new TypeReference<List<StudentPaperDTO>>() {
                                        });
                        List<String> insertSQLList = new ArrayList<>();
                        // The lookups happen one at a time inside this loop, while all writes are
                        // collected and applied together afterwards.
                        for (StudentPaperDTO studentPaper : studentPaperList) {
                            StudentPaperDTO paperDTO =
                                    selectOneSQL(context, String.format(FIND_ID_EXIST_SQL, escapeSqlValue(studentPaper.getId())));
                            if (null == paperDTO) {
                                insertSQLList.add(generateInsertSQL(studentPaper));
                            } else {
                                insertSQLList.add(generateUpdateSQL(paperDTO, studentPaper));
                            }
                        }
                        // One execSQL call applies every insert and update in server order.
                        execSQL(context, insertSQLList);
                    }

                    @Override
                    public void onDownloadProgress(ApiProgress apiProgress) {

                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        // Only logged, with no retry in this class; the next run sends the same
                        // cursor again because nothing was written.
                        Log.d(" video failed ", response.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d(" video exception ", e.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }
                });
        // Returns true as soon as the request is handed off.
        return true;
    }

    @Override
    protected Class<StudentPaperDTO> getEntityClass() {
        return StudentPaperDTO.class;
    }

    /**
     * Only the download flag depends on the existing row; every other column is overwritten from
     * newer.
     */
    public String generateUpdateSQL(StudentPaperDTO old, StudentPaperDTO newer) {
        int resourceHasDownload = resourceHasDownload(old, newer);
        return String.format(UPDATE_SQL, escapeSqlValue(newer.getName()), escapeSqlValue(newer.getCode()), escapeSqlValue(newer.getGrade()), escapeSqlValue(newer.getTerm()),
                escapeSqlValue(newer.getCreateTime()), escapeSqlValue(newer.getModifyTime()), resourceHasDownload, escapeSqlValue(newer.getId()));
    }

    /**
     * Doubles single quotes so a value such as Tom's stays a single literal Tom''s; null is
     * formatted as the text null.
     */
    private static String escapeSqlValue(Object value) {
        return value == null ? null : value.toString().replace("'", "''");
    }

    /**
     * New papers are stored with download 0.
     */
    public String generateInsertSQL(StudentPaperDTO info) {
        return String.format(INSERT_SQL, escapeSqlValue(info.getId()), escapeSqlValue(info.getName()),
                escapeSqlValue(info.getCode()), escapeSqlValue(info.getGrade()), escapeSqlValue(info.getTerm()),
                escapeSqlValue(info.getCreateTime()), escapeSqlValue(info.getModifyTime()), 0);
    }
}
