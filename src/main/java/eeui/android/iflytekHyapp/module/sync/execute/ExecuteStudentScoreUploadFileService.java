/*
 * Uploads the answer files of score items that are not yet marked uploaded. Items of type 4, 5 or
 * 6 whose answer JSON holds a non-empty userAns array each get a separate upload-token request for
 * the first path in that array. When a token comes back, a FileUploadThread is queued on a shared
 * fixed-size pool with the token, the path, its base name and an UPDATE statement that sets the
 * item's upload flag to 1. execute returns true right away; all tokens and uploads finish later.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import eeui.android.iflytekHyapp.module.httpext.HttpRequestUtils;
import eeui.android.iflytekHyapp.module.sync.IExecuteService;
import eeui.android.iflytekHyapp.module.sync.constant.ErrorCodeEnum;
import eeui.android.iflytekHyapp.module.sync.dto.base.GetFileTokenDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentScoreItemDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentStarDTO;
import eeui.android.iflytekHyapp.module.sync.thread.FileUploadThread;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;
import eeui.android.iflytekHyapp.module.sync.vo.fileToken.FileBaseTokenVO;
import eeui.android.iflytekHyapp.module.sync.vo.fileToken.FileReturnTokenVO;
import eeui.android.iflytekHyapp.module.sync.util.SqliteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecuteStudentScoreUploadFileService extends BaseExecuteService<StudentStarDTO> implements IExecuteService {

    /**
     * A value of 0 or null both count as not uploaded.
     */
    private static String FIND_SCORE_ITEM_NOT_UPLOAD_SQL = " select * from tb_student_score_item where upload = 0 or upload is null";

    /**
     * %s takes the quote-escaped item id.
     */
    private static String UPDATE_STATUS_SQL = "update tb_student_score_item set upload = 1 where id = '%s'";


    /**
     * Created once when the class loads and shared by every instance and every run.
     */
    private static ExecutorService executorService;
    static {
        //线程数
        int i = Runtime.getRuntime().availableProcessors()*2;
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(512);
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
        // Core and maximum size are both twice the processor count, so 4 cores give 8 threads. Up
        // to 512 further tasks wait in the queue. DiscardPolicy drops any task beyond that without
        // an error, so that item's update statement is never run.
        executorService = new ThreadPoolExecutor(i, i, 0L, TimeUnit.SECONDS, queue, handler);
        Log.d(" 线程池初始化成功，线程最大数量为：", ""+i);

    }

    private <T> List<T> selectList(Context context,String sql,Class<T> valueType) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Log.d("execSQL sql ",sql);
        Log.d("execSQL newSql ",newSql);
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        params.put("sql", newSql);
        // Queries go to xjgy.child.db. Each row is mapped onto valueType by JSON field names, and
        // no rows give an empty list.
        JSONArray jsonArray = SqliteUtil.selectSQL(context, params);

        List<T> list = new ArrayList<>();
        if (jsonArray != null && !jsonArray.isEmpty()){
            Iterator<Object> iterator = jsonArray.iterator();
            while (iterator.hasNext()){
                T t = JSON.parseObject(JSON.toJSONString(iterator.next()), valueType);
                list.add(t);
            }
        }
        return list;
    }

    @Override
    public boolean execute(Context context,String schoolId) {

        // An exception anywhere in the scan ends the loop, and the remaining items are not handled
        // in this run; the exception is swallowed and true is still returned.
        try {
        //查询 未上传的答题项
        List<StudentScoreItemDTO> items = this.selectList(context,FIND_SCORE_ITEM_NOT_UPLOAD_SQL, StudentScoreItemDTO.class);

        for (StudentScoreItemDTO item : items) {

        // Items of any other type are left as they are, with their upload flag unchanged.
        if (item.getType()!=4&&item.getType()!=5&&item.getType()!=6){
            continue;
        }

            GetFileTokenDTO getFileTokenDTO = new GetFileTokenDTO();

            // The token is requested under the student's id.
            getFileTokenDTO.setUserId(item.getStudentId());

            String answer = item.getAnswer();
            // The answer must be JSON holding a "userAns" array; an item without one is skipped.
            JSONObject jsonObject;
            try {
                jsonObject = JSONObject.parseObject(answer);
            } catch (RuntimeException e) {
                Log.d(" answer is not json ", String.valueOf(answer));
                continue;
            }
            // A null parse result is handled like a missing userAns array.
            JSONArray photoUrls = jsonObject == null ? null : jsonObject.getJSONArray("userAns");

            if (photoUrls==null||photoUrls.size() < 1) {
                continue;
            }

            // Only the first path is used. For "/sdcard/p/img.jpg" the extension is "jpg" and the
            // file name is "img".
            getFileTokenDTO.setFileExt(getExtensionName(photoUrls.get(0).toString()));
            getFileTokenDTO.setFileName(getFileNameNoEx(photoUrls.get(0).toString()));
            getFileTokenDTO.setUploadType("22");
            getFileTokenDTO.setToken(getToken(context));
            getFileTokenDTO.setClientType("ye_teacher");

            JSONObject paramObject = new JSONObject();
            paramObject.put("params", getFileTokenDTO);
            Log.d("get file token params :", JSON.toJSONString(paramObject));

            // 远程请求 token
            HttpRequestUtils.startRequest(context, "/prod/child/common/getCyStorageUploadToken", JSONObject.toJSONString(paramObject), new ApiCallback<String>() {
                @Override
                public void onSuccess(ApiResponse response, String result) {
                    Log.d(" file Upload success ", result);
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // Without a success code, no upload is queued and the item is picked up again
                    // by the next run.
                    if (jsonObject!=null&& TextUtils.equals((String) jsonObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())){
                        Object returnValue = jsonObject.get("returnValue");
                        FileReturnTokenVO fileReturnTokenVO = JSON.parseObject(JSONObject.toJSONString(returnValue),FileReturnTokenVO.class);

                        FileBaseTokenVO token = fileReturnTokenVO.getUploadToken();


                        // The statement that marks the item uploaded is built here and handed to
                        // the thread, not run in this method.
                        String sql = String.format(UPDATE_STATUS_SQL, escapeSql(item.getId()));
                        FileUploadThread fileUploadThread = new FileUploadThread(token, photoUrls.get(0).toString(), getFileNameNoEx(photoUrls.get(0).toString()),context,sql);
                        ExecuteStudentScoreUploadFileService.executorService.execute(fileUploadThread);
                    }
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
                public void onDownloadProgress(ApiProgress apiProgress) {
                }

                @Override
                public void onHttpDone() {
                }
            });

        }

        } catch (Exception e) {
        }

        // Reached before any token reply, so true says nothing about the uploads.
        return true;
    }

    @Override
    protected Class<StudentStarDTO> getEntityClass() {
        return StudentStarDTO.class;
    }

    private static String escapeSql(Object value) {
        return value == null ? null : String.valueOf(value).replace("'", "''");
    }

    private static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            // Uses the last dot, so "a.b.png" gives "png". With no dot, or a dot as the last
            // character, the whole input is returned unchanged ("file." gives "file.").
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Java文件操作 获取不带扩展名的文件名
     */

    private static String getFileNameNoEx(String filename) {
        // A null or empty name is returned as is.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // "/p/img.jpg" gives a slash at index 2 and a dot at index 6, so the result is the
            // text from index 3 to 6: "img".
            int fineName = filename.lastIndexOf('/');
            // Without a dot after the last slash, the whole last part is the name.
            return filename.substring(fineName + 1, dot > fineName ? dot : filename.length());
        }
        return filename;
    }
}
