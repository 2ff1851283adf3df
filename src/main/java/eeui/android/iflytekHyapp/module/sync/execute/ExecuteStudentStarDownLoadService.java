/*
 * Pulls student star ratings from the server and mirrors them into the local tb_student_star
 * table. execute reads the highest local batchId and posts it to the listByBatchId endpoint along
 * with the school id, token, client type and a batch size of 100. In the success callback, the
 * returned list becomes one DELETE covering every returned id, followed by one INSERT per record.
 * Those statements are then handed to execSQL from the base class. Failures and exceptions are
 * only logged, so local rows stay as they were.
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
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentStarDTO;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;
import eeui.android.iflytekHyapp.module.sync.vo.student.MultiStudentStarVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载 学生评星
 */
public class ExecuteStudentStarDownLoadService extends BaseExecuteService<StudentStarDTO> implements IExecuteService {

    /**
     * Yields the largest batchId stored locally; it becomes the batchId parameter of the download
     * request.
     */
    public static String FIND_BATCH_ID_SQL = " select max(batchId) batchId from tb_student_star ";

    /**
     * Seventeen quoted %s slots are filled in column order from a StudentStarDTO. Every value goes
     * through escapeSql first, so an embedded quote cannot end the literal.
     */
    public static String INSERT_SQL = "insert into tb_student_star ( " +
            " id, deviceNo, schoolId, classId, grade, term, teacherId, teacherName, studentId, studentName, " +
            " menuCode, star, contentUrl, resourceId, batchId, createTime, modifyTime  " +
            " ) values ( " +
            " '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
            " '%s', '%s', '%s', '%s', '%s', '%s', '%s' " +
            " )";

    /**
     * The %s receives the id list joined in onSuccess; it clears rows that are about to be
     * inserted again.
     */
    public static String DELETE_SQL = "delete from tb_student_star where id in ( %s )";

    /**
     * 当前实体类型
     * @return clzz
     */
    @Override
    protected Class<StudentStarDTO> getEntityClass(){
        return StudentStarDTO.class;
    }

    /**
     * 执行逻辑
     * @param applicationContext 当前上下文
     * @param operateUser 学校id
     * @return 是否继续
     */
    @Override
    public boolean execute(final Context applicationContext, final String operateUser) {
        Long batchId = findMaxBatchId(applicationContext, FIND_BATCH_ID_SQL);
        BatchQueryDTO dto = new BatchQueryDTO();
        dto.setSchoolId(operateUser);
        // batchId.toString() needs findMaxBatchId to return a non-null Long here.
        dto.setBatchId(batchId.toString());
        dto.setBatchNumber(100); //批量数量
        dto.setToken(getToken(applicationContext));
        dto.setClientType("ye_teacher");
        JSONObject object = new JSONObject();
        object.put("params", dto);
        Log.d(" starDownload param ", JSON.toJSONString(object));
        HttpRequestUtils.startRequest(applicationContext, "/prod/child/studentStar/listByBatchId",
                JSON.toJSONString(object), new ApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse response, String s) {
                Log.d(" starDownload success ", s);
                JSONObject resultObject = JSONObject.parseObject(s);
                List<String> sqlList = new ArrayList<>();
                // Only a response whose code equals ErrorCodeEnum.SUCCESS is applied; a body that
                // parses to null or carries another code leaves the table untouched.
                if (resultObject != null && TextUtils.equals((String) resultObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                    MultiStudentStarVO result = JSON.parseObject(resultObject.get("returnValue").toString(), MultiStudentStarVO.class);
                    List<StudentStarDTO> list =  result.getStudentStarList();
                    // An empty or missing list means there is nothing to store, so no statements
                    // run.
                    if (list == null || list.isEmpty()) {
                        return;// 结束
                    }
                    List<String> idList = new ArrayList<>();
                    for (StudentStarDTO starDTO : list) {
                        idList.add(escapeSql(starDTO.getId()));
                    }
                    String deletedIds = StringUtil.toStrWithSeparator(idList);
                    // The DELETE is queued before any INSERT, so a record already stored under the
                    // same id is replaced rather than duplicated.
                    sqlList.add(String.format(DELETE_SQL, deletedIds));
                    for (StudentStarDTO e : list) {
                        sqlList.add(String.format(INSERT_SQL,
                                escapeSql(e.getId()), escapeSql(e.getDeviceNo()), escapeSql(e.getSchoolId()),
                                escapeSql(e.getClassId()), escapeSql(e.getGrade()), escapeSql(e.getTerm()),
                                escapeSql(e.getTeacherId()), escapeSql(e.getTeacherName()),
                                escapeSql(e.getStudentId()), escapeSql(e.getStudentName()),
                                escapeSql(e.getMenuCode()), escapeSql(e.getStar()), escapeSql(e.getContentUrl()),
                                escapeSql(e.getResourceId()), escapeSql(e.getBatchId()),
                                escapeSql(e.getCreateTime()), escapeSql(e.getModifyTime())
                        ));
                    }
                    execSQL(applicationContext, sqlList);
                }
            }

            @Override
            public void onFailed(ApiResponse apiResponse) {
                Log.d(" starDownload failed ", apiResponse.toString());
            }

            @Override
            public void onException(Exception e) {
                Log.d(" starDownload excep ", e.toString());
            }

            @Override
            public void onDownloadProgress(ApiProgress apiProgress) {

            }

            @Override
            public void onHttpDone() {

            }
        });
        // Returns true whatever the request outcome; the callbacks cannot change this value.
        return true;
    }

    /**
     * Doubles each single quote so a value fits inside a '%s' literal, e.g. O'Neil becomes
     * O''Neil. Null stays null, which String.format writes as the text null inside the quotes.
     */
    private static String escapeSql(Object value) {
        return value == null ? null : String.valueOf(value).replace("'", "''");
    }
}
