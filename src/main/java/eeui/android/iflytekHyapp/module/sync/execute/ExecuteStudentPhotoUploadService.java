/*
 * Reads the students in the local tb_student table that have a usable photo value and posts them
 * in one request to the server's batch user-info update endpoint. The request is asynchronous: its
 * callback only logs the outcome, so execute returns before the upload finishes and reports true
 * whether or not anything was sent.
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
import eeui.android.iflytekHyapp.module.sync.dto.student.UpdateUserDTO;

import java.util.List;

public class ExecuteStudentPhotoUploadService extends BaseExecuteService<UpdateUserDTO> implements IExecuteService {

    /**
     * The aliases set the names each row is read under (userId, headPhotoUrl). Rows whose photo is
     * null, empty or the literal text 'undefined' are excluded.
     */
    public static String FIND_ID_EXIST_SQL = " select id as userId,userPhoto as headPhotoUrl from tb_student where userPhoto is not null and userPhoto != 'undefined' and userPhoto != ''" ;

    @Override
    public boolean execute(Context context, String schoolId) {

        // selectSQL is inherited from BaseExecuteService and maps the rows onto UpdateUserDTO.
        List<UpdateUserDTO> params = this.selectSQL(context, FIND_ID_EXIST_SQL);

        // When no student has a photo, no request is made at all.
        if (params!=null&&params.size() > 0){
            JSONObject obj = new JSONObject();
            obj.put("updateUsers",params);
            obj.put("token",getToken(context));
            obj.put("clientType","ye_teacher");
            JSONObject body = new JSONObject();
            // The payload is nested one level, as
            // {"params":{"updateUsers":[...],"token":...,"clientType":"ye_teacher"}}.
            body.put("params",obj);
            String str = JSON.toJSONString(body);
            Log.d(" photo Upload param ", str);
            HttpRequestUtils.startRequest(context, "/prod/child/userCenter/updateUserInfoList", str ,new ApiCallback<String>() {
                @Override
                public void onSuccess(ApiResponse response, String result) {
                    Log.d(" photo Upload success ", result);
                }

                @Override
                public void onFailed(ApiResponse response) {
                    Log.d(" photo Upload failed ", response.toString());
                }

                @Override
                public void onException(Exception e) {
                    Log.d(" photo Upload excep ", e.toString());
                }

                @Override
                public void onDownloadProgress(ApiProgress apiProgress) {
                }

                @Override
                public void onHttpDone() {
                }
            });
        }

        // This runs before the callback, so true does not mean the upload succeeded.
        return true;
    }

    @Override
    protected Class<UpdateUserDTO> getEntityClass() {
        return UpdateUserDTO.class;
    }
}
