/*
 * Sends locally created student evaluations to the server in a single saveBatch request. It
 * selects every tb_student_evaluate row whose batchId is null or empty, wraps them with the school
 * id, token and client type, and posts them. The callback only logs the result and does not change
 * local rows. execute returns true as soon as the request is handed off.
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
import eeui.android.iflytekHyapp.module.sync.dto.student.MultiStudentEvaluateDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentEvaluateDTO;

import java.util.List;

public class ExecuteStudentEvaluateUploadService extends BaseExecuteService<StudentEvaluateDTO> implements IExecuteService {

    /**
     * Rows without a batchId are the ones the download side has not filled in from the server, so
     * they are treated as not yet sent.
     */
    public static String FIND_BATCH_ID_IS_NULL_SQL = " select * from tb_student_evaluate where batchId is null or batchId='' ";

    @Override
    public boolean execute(Context context, String schoolId) {
        // With no school id, nothing is queried or sent, but the step still reports true.
        if (null == schoolId) return true;
        // All matching rows go into one request; an empty result is still posted as an empty list.
        List<StudentEvaluateDTO> list = selectSQL(context, FIND_BATCH_ID_IS_NULL_SQL);
        MultiStudentEvaluateDTO multiStudentEvaluateDTO = new MultiStudentEvaluateDTO();
        multiStudentEvaluateDTO.setSchoolId(schoolId);
        multiStudentEvaluateDTO.setStudentEvaluateList(list);
        multiStudentEvaluateDTO.setToken(getToken(context));
        multiStudentEvaluateDTO.setClientType("ye_teacher");
        JSONObject body = new JSONObject();
        body.put("params", multiStudentEvaluateDTO);
        Log.d(" evalUpload param ", JSON.toJSONString(body));
        // The response is only written to the log, so the same rows are picked up again on the
        // next run unless something else gives them a batchId.
        HttpRequestUtils.startRequest(context, "/prod/child/studentEvaluate/saveBatch",
                JSON.toJSONString(body), new ApiCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse response, String responseData) {
                        Log.d(" evalUpload success ", responseData);
                    }

                    @Override
                    public void onDownloadProgress(ApiProgress apiProgress) {

                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        Log.d(" evalUpload failed ", response.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d(" evalUpload excep ", e.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }
                });
        return true;
    }

    @Override
    protected Class<StudentEvaluateDTO> getEntityClass() {
        return StudentEvaluateDTO.class;
    }
}
