/*
 * Uploads student photos that are still marked as not uploaded. execute selects each tb_student
 * row with upload = 0 and starts one token request per student to getCyStorageUploadToken. The
 * request sends the student id, the photo's extension and base name, and upload type 10. On
 * success, the callback hands the returned upload token, the photo path, the base name, the
 * context and an UPDATE that sets upload = 1 for that student to a FileUploadThread on the shared
 * pool. The requests run independently, so several token requests and uploads can be in progress
 * at once.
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
import eeui.android.iflytekHyapp.module.sync.dto.base.GetFileTokenDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentDTO;
import eeui.android.iflytekHyapp.module.sync.thread.FileUploadThread;
import eeui.android.iflytekHyapp.module.sync.thread.pool.FileThreadPool;
import eeui.android.iflytekHyapp.module.sync.vo.fileToken.FileBaseTokenVO;
import eeui.android.iflytekHyapp.module.sync.vo.fileToken.FileReturnTokenVO;

import java.util.List;

public class ExecuteStudentPhotoUploadFileService extends BaseExecuteService<StudentDTO> implements IExecuteService {


    /**
     * Only rows flagged upload = 0 are picked up, and only the id and photo path are read.
     */
    private static String FIND_HEAD_URL_SQL = "select id, userPhoto from tb_student where upload = 0";

    /**
     * Built per student in the callback and passed to the upload task, so this UPDATE is not run
     * in execute itself.
     */
    private static String UPDATE_STATUS_SQL = "update tb_student set upload = 1 where id = '%s'";


    @Override
    public boolean execute(Context context, String schoolId) {
        List<StudentDTO> studentDTOList = selectSQL(context, FIND_HEAD_URL_SQL);
        // One request per student; an empty result sends nothing and still returns true.
        for (final StudentDTO student : studentDTOList) {
            GetFileTokenDTO params = new GetFileTokenDTO();
            params.setUserId(student.getId());
            // Extension and base name come from the stored photo path, e.g. dir/kid.png gives png
            // and kid.
            params.setFileExt(getExtensionName(student.getUserPhoto()));
            params.setFileName(getFileNameNoEx(student.getUserPhoto()));
            params.setUploadType("10");
            params.setToken(getToken(context));
            params.setClientType("ye_teacher");
            JSONObject body = new JSONObject();
            body.put("params", params);
            Log.d("get file token params :", JSON.toJSONString(body));
            HttpRequestUtils.startRequest(context, "/prod/child/common/getCyStorageUploadToken",
                    JSONObject.toJSONString(body), new ApiCallback<String>() {
                        @Override
                        public void onSuccess(ApiResponse response, String responseData) {
                            Log.d("file upload success ", responseData);
                            JSONObject resultObject = JSONObject.parseObject(responseData);
                            // A missing body or a code other than SUCCESS ends the callback, so
                            // that student keeps upload = 0.
                            if (resultObject == null) return;
                            if (!TextUtils.equals((String) resultObject.get("code"),
                                    ErrorCodeEnum.SUCCESS.getCode())) return;
                            FileReturnTokenVO fileReturnToken = JSON.parseObject(
                                    JSONObject.toJSONString(resultObject.get("returnValue")), FileReturnTokenVO.class);
                            FileBaseTokenVO fileBaseTokenVO = fileReturnToken.getUploadToken();
                            // The student is captured as final so each callback builds the UPDATE
                            // for its own row.
                            String sql = String.format(UPDATE_STATUS_SQL, escapeSqlValue(student.getId()));
                            FileUploadThread fileUploadThread =
                                    new FileUploadThread(fileBaseTokenVO,
                                            student.getUserPhoto(), getFileNameNoEx(student.getUserPhoto()), context, sql);
                            // The upload runs on the pool thread, after this callback has
                            // returned.
                            FileThreadPool.getThreadPool().execute(fileUploadThread);
                        }

                        @Override
                        public void onDownloadProgress(ApiProgress apiProgress) {

                        }

                        @Override
                        public void onFailed(ApiResponse response) {
                            Log.d(" file upload failed ", response.toString());
                        }

                        @Override
                        public void onException(Exception e) {
                            Log.d(" file upload exception ", e.toString());
                        }

                        @Override
                        public void onHttpDone() {

                        }
                    });
        }
        // Returns true once all token requests have been started, without waiting for any of them.
        return true;
    }

    @Override
    protected Class<StudentDTO> getEntityClass() {
        return StudentDTO.class;
    }


    /**
     * Doubles single quotes inside the id, e.g. a'b becomes a''b; null stays null.
     */
    private static String escapeSqlValue(Object value) {
        return value == null ? null : value.toString().replace("'", "''");
    }

    private static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // A dot that is the last character does not count, so photo. comes back whole; a name
            // with no dot, such as photo, also comes back unchanged.
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        // Null, empty or extensionless input is returned as it was given, so fileExt can end up
        // holding the whole path.
        return filename;
    }

    /**
     * Returns the part between the last slash and the last dot, e.g. dir/photo.jpg gives photo.
     * Without a slash, or without a dot after it, the input comes back unchanged.
     */
    private static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            int lash = filename.lastIndexOf('/');
            // The dot must come after the last slash, so a path like v1.2/photo, whose dot sits in
            // a folder name, is returned unchanged.
            if ((dot > -1) && (lash > -1) && dot > lash) {
                return filename.substring(lash + 1, dot);
            }
        }
        return filename;
    }
}
