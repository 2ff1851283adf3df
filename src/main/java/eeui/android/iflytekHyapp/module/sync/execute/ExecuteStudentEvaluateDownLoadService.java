/*
 * Pulls student evaluation records from the server in batches and mirrors them into the local
 * tb_student_evaluate table. execute reads the highest local batchId and sends it, with the
 * school, token and client type, to the listByBatchId endpoint. The HTTP callback does the
 * writing: for each returned record it first deletes any local row with the same id and then
 * inserts the record. All statements are built as text with single quotes doubled, and execSQL
 * runs them in list order. execute returns as soon as the request is handed off, and onSuccess
 * does the writing.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import eeui.android.iflytekHyapp.module.httpext.HttpRequestUtils;
import eeui.android.iflytekHyapp.module.sync.IExecuteService;
import eeui.android.iflytekHyapp.module.sync.constant.ErrorCodeEnum;
import eeui.android.iflytekHyapp.module.sync.dto.student.BatchQueryDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentEvaluateDTO;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;
import eeui.android.iflytekHyapp.module.sync.vo.student.MultiStudentEvaluateVO;

import java.util.ArrayList;
import java.util.List;

public class ExecuteStudentEvaluateDownLoadService extends BaseExecuteService<StudentEvaluateDTO> implements IExecuteService {

    /**
     * Takes the largest batchId already stored locally; execute sends it to the server as the
     * cursor for the next download.
     */
    public static String FIND_BATCH_ID_SQL = " select max(batchId) batchId from tb_student_evaluate ";

    /**
     * The %s receives the already escaped ids, joined by StringUtil into the IN list.
     */
    public static String DELETE_SQL = "delete from tb_student_evaluate where id in ( %s )";

    /**
     * Seventeen quoted placeholders that match the seventeen columns in order; the String.format
     * call in onSuccess must pass its values in exactly this sequence.
     */
    public static String INSERT_SQL = "insert into tb_student_evaluate ( "
            + " id, batchId, deviceNo, schoolId, classId, grade, term, teacherId, teacherName, studentId, "
            + " studentName, domain, evaluateId, star, comment, createTime, modifyTime "
            + " ) values ( "
            + " '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', "
            + " '%s', '%s', '%s', '%s', '%s', '%s', '%s' "
            + " )";

    @Override
    public boolean execute(Context context, String schoolId) {
        // The stored maximum becomes the request cursor; toString() is applied to it directly
        // below.
        Long batchId = findMaxBatchId(context, FIND_BATCH_ID_SQL);
        BatchQueryDTO params = new BatchQueryDTO();
        params.setSchoolId(schoolId);
        params.setBatchId(batchId.toString());
        params.setBatchNumber(100);
        params.setToken(getToken(context));
        params.setClientType("ye_teacher");
        JSONObject body = new JSONObject();
        body.put("params", params);
        Log.d(" evalDownload param ", JSON.toJSONString(body));
        // The callback runs when the request finishes, so nothing below this call waits for the
        // download.
        HttpRequestUtils.startRequest(context, "/prod/child/studentEvaluate/listByBatchId",
                JSON.toJSONString(body), new ApiCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse response, String responseData) {
                        Log.d(" evalDownload success ", responseData);
                        JSONObject resultObject = JSONObject.parseObject(responseData);
                        List<String> execSqlList = new ArrayList<>();
                        // An unparsable or empty body, or a code other than SUCCESS, ends the
                        // callback with no local change.
                        if (resultObject == null) return;
                        if (!TextUtils.equals((String) resultObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())) return;
                        MultiStudentEvaluateVO multiStudentEvaluate = JSON.parseObject(resultObject.get("returnValue").toString(), MultiStudentEvaluateVO.class);
                        List<StudentEvaluateDTO> studentEvaluateList = multiStudentEvaluate.getStudentEvaluateList();
                        // A missing or empty list writes nothing, so no empty IN ( ) delete is
                        // ever built.
                        if (studentEvaluateList == null || studentEvaluateList.isEmpty()) return;
                        List<String> idSet = new ArrayList<>();
                        for (StudentEvaluateDTO info : studentEvaluateList) {
                            idSet.add(escapeSqlValue(info.getId()));
                        }
                        String str = StringUtil.toStrWithSeparator(idSet);
                        // The delete is queued before the inserts, so a record the server sends
                        // again replaces its local copy instead of adding a second row with the
                        // same id.
                        execSqlList.add(String.format(DELETE_SQL, str));
                        for (StudentEvaluateDTO info : studentEvaluateList) {
                            execSqlList.add(String.format(INSERT_SQL, escapeSqlValue(info.getId()), escapeSqlValue(info.getBatchId()),
                                    escapeSqlValue(info.getDeviceNo()), escapeSqlValue(info.getSchoolId()), escapeSqlValue(info.getClassId()),
                                    escapeSqlValue(info.getGrade()), escapeSqlValue(info.getTerm()), escapeSqlValue(info.getTeacherId()), escapeSqlValue(info.getTeacherName()),
                                    escapeSqlValue(info.getStudentId()), escapeSqlValue(info.getStudentName()), escapeSqlValue(info.getDomain()), escapeSqlValue(info.getEvaluateId()),
                                    escapeSqlValue(info.getStar()), escapeSqlValue(info.getComment()), escapeSqlValue(info.getCreateTime()), escapeSqlValue(info.getModifyTime())));
                        }
                        // Runs the single delete and then one insert per record, in that order.
                        execSQL(context, execSqlList);
                    }

                    @Override
                    public void onDownloadProgress(ApiProgress apiProgress) {

                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        Log.d(" evalDownload failed ", response.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d(" evalDownload except ", e.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }
                });
        // Reports true regardless of how the request turns out.
        return true;
    }

    @Override
    protected Class<StudentEvaluateDTO> getEntityClass() {
        return StudentEvaluateDTO.class;
    }

    /**
     * Doubles each single quote so a value stays inside its quoted literal, e.g. O'Neil becomes
     * O''Neil; a null value stays null, and String.format then writes the text null between the
     * quotes.
     */
    private static String escapeSqlValue(Object value) {
        return value == null ? null : value.toString().replace("'", "''");
    }
}
