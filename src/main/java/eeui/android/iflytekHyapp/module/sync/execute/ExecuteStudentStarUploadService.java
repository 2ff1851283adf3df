/*
 * Sends locally stored student star ratings to the server in one request. execute selects every
 * row of tb_student_star whose batchId is null or empty, then wraps them with the school id, token
 * and client type. The result is posted to the saveBatch endpoint. All callbacks only log, and
 * nothing here changes the local rows after the request.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import eeui.android.iflytekHyapp.module.httpext.HttpRequestUtils;
import eeui.android.iflytekHyapp.module.sync.IExecuteService;
import eeui.android.iflytekHyapp.module.sync.dto.student.MultiStudentStarDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentStarDTO;

import java.util.List;

/**
 * 上传 学生评星
 */
public class ExecuteStudentStarUploadService extends BaseExecuteService<StudentStarDTO> implements IExecuteService {

    /**
     * Selects whole rows, so every column of each matching row is mapped into a StudentStarDTO and
     * sent.
     */
    public static String FIND_BATCH_ID_IS_NULL_SQL = " select * from tb_student_star where batchId is null " +
            " or batchId='' ";

    /**
     * 当前实体类型
     *
     * @return clzz
     */
    @Override
    protected Class<StudentStarDTO> getEntityClass() {
        return StudentStarDTO.class;
    }

    /**
     * 执行逻辑
     *
     * @param applicationContext 当前上下文
     * @param operateUser        学校id
     * @return 是否继续
     */
    @Override
    public boolean execute(final Context applicationContext, String operateUser) {
        // Without a school id no request is made, but true is still returned so the caller
        // continues.
        if (operateUser == null) {
            return true;
        }
        List<StudentStarDTO> list = this.selectSQL(applicationContext, FIND_BATCH_ID_IS_NULL_SQL);
        MultiStudentStarDTO dto = new MultiStudentStarDTO();
        dto.setSchoolId(operateUser);
        // The whole result list goes into one request; no batch size is applied.
        dto.setStudentStarList(list);
        dto.setToken(getToken(applicationContext));
        dto.setClientType("ye_teacher");
        JSONObject object = new JSONObject();
        object.put("params", dto);
        Log.d(" starUpload param ", JSON.toJSONString(object));

        HttpRequestUtils.startRequest(applicationContext, "/prod/child/studentStar/saveBatch", JSON.toJSONString(object), new ApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse response, String s) {
                Log.d(" starUpload success ", s);
            }

            @Override
            public void onFailed(ApiResponse apiResponse) {
                Log.d(" starUpload failed ", apiResponse.toString());
            }

            @Override
            public void onException(Exception e) {
                Log.d(" starUpload excep ", e.toString());
            }

            @Override
            public void onDownloadProgress(ApiProgress apiProgress) {

            }

            @Override
            public void onHttpDone() {

            }
        });

        // Returns true whatever the request outcome.
        return true;
    }
}
