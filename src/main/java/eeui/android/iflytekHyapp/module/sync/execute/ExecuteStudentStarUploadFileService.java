/*
 * Uploads the media files referenced by local student star rows and flags each row once its file
 * is handled. execute selects pending rows and, for each one, requests a storage upload token,
 * choosing an upload type from the row's menuCode prefix. A successful token response builds the
 * row's update statement and queues a FileUploadThread on FileThreadPool, which performs the
 * upload and runs that statement. A row whose token request fails, or whose upload fails with
 * anything other than FileNotFoundException, stays unflagged and is selected again on a later run.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;
import com.iflytek.logcatView.LogUtils;

import eeui.android.iflytekHyapp.module.httpext.HttpRequestUtils;
import eeui.android.iflytekHyapp.module.sync.IExecuteService;
import eeui.android.iflytekHyapp.module.sync.constant.ErrorCodeEnum;
import eeui.android.iflytekHyapp.module.sync.dto.base.GetFileTokenDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentStarDTO;
import eeui.android.iflytekHyapp.module.sync.thread.FileUploadThread;
import eeui.android.iflytekHyapp.module.sync.thread.pool.FileThreadPool;
import eeui.android.iflytekHyapp.module.sync.vo.fileToken.FileBaseTokenVO;
import eeui.android.iflytekHyapp.module.sync.vo.fileToken.FileReturnTokenVO;

import java.util.List;

public class ExecuteStudentStarUploadFileService extends BaseExecuteService<StudentStarDTO> implements IExecuteService {

    /**
     * Picks rows with a non-empty contentUrl and a non-null menuCode that are not yet flagged.
     * Under SQL comparison rules a NULL upload also fails upload != 1, so only rows holding some
     * value other than 1 are picked.
     */
    private static String FIND_CONTENT_URL_SQL = "select id, studentId, contentUrl, menuCode from tb_student_star " +
            "where contentUrl is not null and contentUrl != '' and menuCode is not null and upload != 1";

    /**
     * Run by FileUploadThread after the upload; the %s takes the escaped row id.
     */
    private static String UPDATE_STATUS_SQL = "update tb_student_star set upload = 1 where id = '%s'";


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
     * @param operateUser        未使用
     * @return 是否继续
     */
    @Override
    public boolean execute(final Context applicationContext, String operateUser) {
        List<StudentStarDTO> studentStarList = this.selectSQL(applicationContext, FIND_CONTENT_URL_SQL);
        for (final StudentStarDTO studentStarVO : studentStarList) {
            GetFileTokenDTO dto = new GetFileTokenDTO();
            dto.setUserId(studentStarVO.getStudentId());
            // The extension and base name both come from the local path in contentUrl, e.g.
            // /sdcard/rec/a.mp3 gives mp3 and a.
            dto.setFileExt(getExtensionName(studentStarVO.getContentUrl()));
            dto.setFileName(getFileNameNoEx(studentStarVO.getContentUrl()));

            // 根据菜单编码设置上传类型
            if (studentStarVO.getMenuCode().startsWith("textbook")) {
                // Prefixes are tested in the order textbook, expand_card, expand_video, and any
                // other menuCode falls through to 22. The query ensures menuCode is non-null
                // before startsWith is called.
                dto.setUploadType("20");
            } else if (studentStarVO.getMenuCode().startsWith("expand_card")) {
                dto.setUploadType("21");
            } else if (studentStarVO.getMenuCode().startsWith("expand_video")) {
                dto.setUploadType("23");
            } else {
                dto.setUploadType("22");
            }

            dto.setToken(getToken(applicationContext));
            dto.setClientType("ye_teacher");
            JSONObject object = new JSONObject();
            object.put("params", dto);

            LogUtils.d("get file token params :", JSON.toJSONString(object));
            // One token request is made per row inside the loop; each callback keeps its own row
            // through the final loop variable studentStarVO.
            HttpRequestUtils.startRequest(applicationContext, "/prod/child/common/getCyStorageUploadToken",
                    JSONObject.toJSONString(object), new ApiCallback<String>() {
                @Override
                public void onSuccess(ApiResponse response, String s) {
                    LogUtils.d("file upload success ", s);
                    JSONObject resultObject = JSONObject.parseObject(s);
                    if (resultObject != null && TextUtils.equals((String) resultObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                        // returnValue is serialized back to JSON and parsed as FileReturnTokenVO
                        // to reach the upload token.
                        String json = JSONObject.toJSONString(resultObject.get("returnValue"));
                        FileReturnTokenVO result = JSON.parseObject(json, FileReturnTokenVO.class);
                        FileBaseTokenVO baseTokenVO = result.getUploadToken();
                        // The update is built here while the row id is at hand, but it is only
                        // executed by the thread after the upload finishes.
                        String updateSql = String.format(UPDATE_STATUS_SQL, escapeSql(studentStarVO.getId()));
                        FileUploadThread uploadThread = new FileUploadThread(baseTokenVO, studentStarVO.getContentUrl(),
                                getFileNameNoEx(studentStarVO.getContentUrl()), applicationContext, updateSql);
                        // The upload itself runs on the pool rather than inside this callback.
                        FileThreadPool.getThreadPool().execute(uploadThread);
                    }
                }

                @Override
                public void onFailed(ApiResponse apiResponse) {
                    LogUtils.d(" file upload failed ", apiResponse.toString());
                }

                @Override
                public void onException(Exception e) {
                    LogUtils.d(" file upload exception ", e.toString());
                }

                @Override
                public void onDownloadProgress(ApiProgress apiProgress) {

                }

                @Override
                public void onHttpDone() {

                }
            });
        }
        // Returns true whatever happens to the requests started above.
        return true;
    }

    private static String escapeSql(Object value) {
        return value == null ? null : String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the text after the last dot. With no dot, or a dot as the last character, the whole
     * input is returned, e.g. "clip." comes back unchanged.
     */
    private static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Returns the part between the last slash and the last dot; null or empty input is returned as
     * is.
     */
    private static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            int sep = filename.lastIndexOf('/');
            // 文件名没有扩展名时取到末尾
            if (dot <= sep) {
                dot = filename.length();
            }
            // Example: /sdcard/rec/a.mp3 has sep 11 and dot 13, giving substring(12, 13) = a. For
            // /sdcard/rec/a the dot is -1, so the end of the string is used and a is returned.
            return filename.substring(sep + 1, dot);
        }
        return filename;
    }

}
