/*
 * Sends locally created classroom progress rows, those with no batchId yet, to the server's
 * saveBatch endpoint. execute does nothing when schoolId is null. Otherwise it selects those rows,
 * wraps them with the school id, token and client type, posts them, and returns true whatever the
 * outcome. The callbacks only log, so this code never changes the local rows after a send.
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
import eeui.android.iflytekHyapp.module.sync.dto.student.ClassroomProgressDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.MultiClassroomProgressDTO;

import java.util.List;

/**
 * @Description 学习轨迹上传执行服务
 */
public class ExecuteClassroomProgressUploadService extends BaseExecuteService<ClassroomProgressDTO> implements IExecuteService {

    public static String FIND_BATCH_ID_IS_NULL_SQL = " select * from tb_classroom_progress where batchId is null or batchId='' ";

    @Override
    protected Class<ClassroomProgressDTO> getEntityClass() {
        return ClassroomProgressDTO.class;
    }

    @Override
    public boolean execute(final Context context, final String schoolId) {
        if (schoolId == null) return true;
        // A null or empty batchId marks a row as not yet uploaded. An empty result is still sent,
        // as an empty list.
        List<ClassroomProgressDTO> classroomProgressDTOList = this.selectSQL(context, FIND_BATCH_ID_IS_NULL_SQL);

        MultiClassroomProgressDTO queryDTO = new MultiClassroomProgressDTO();
        queryDTO.setSchoolId(schoolId);
        queryDTO.setClassroomProgressList(classroomProgressDTOList);
        queryDTO.setToken(getToken(context));
        queryDTO.setClientType("ye_teacher");

        JSONObject params = new JSONObject();
        params.put("params", queryDTO);
        Log.d(" cp_upload param ", JSON.toJSONString(params));

        HttpRequestUtils.startRequest(context,
                "/prod/child/classroomProgress/saveBatch", JSON.toJSONString(params), new ApiCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse apiResponse, String result) {
                        // Success is only logged. The same rows match the query again on the next
                        // run until the download service's delete-then-insert replaces them with
                        // rows that carry a batchId.
                        Log.d(" cp_upload success ", result);
                    }

                    @Override
                    public void onFailed(ApiResponse apiResponse) {
                        Log.d(" cp_upload failed ", apiResponse.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d(" cp_upload exception ", e.toString());
                    }

                    @Override
                    public void onDownloadProgress(ApiProgress apiProgress) {
                    }

                    @Override
                    public void onHttpDone() {
                    }
                });
        return true;
    }
}
