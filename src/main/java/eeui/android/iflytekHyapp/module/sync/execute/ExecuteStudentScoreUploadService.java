/*
 * Sends locally recorded scores that have no batchId yet to the server's batch save endpoint. It
 * reads pending scores and pending items separately, attaches to each score the items whose
 * scoreId matches its id, and posts all of them with the school id in one request. The callback
 * only logs the result and nothing here changes the local rows, so the same rows are selected
 * again on each run until their batchId is filled.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import eeui.android.iflytekHyapp.module.httpext.HttpRequestUtils;
import eeui.android.iflytekHyapp.module.sync.IExecuteService;
import eeui.android.iflytekHyapp.module.sync.dto.student.SaveStudentScoreDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentScoreDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentScoreItemDTO;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;
import eeui.android.iflytekHyapp.module.sync.util.SqliteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExecuteStudentScoreUploadService extends BaseExecuteService<SaveStudentScoreDTO> implements IExecuteService {

    /**
     * Both null and empty text count as having no batch yet.
     */
    public static String  FIND_SCORE_BATCH_ID_IS_NULL_SQL = " select * from tb_student_score where batchId is null or batchId = '' ";

    public static String  FIND_SCORE_ITEM_BATCH_ID_IS_NULL_SQL = " select * from tb_student_score_item where batchId is null or batchId = '' ";


    private <T> T selectOne(Context context,String sql,Class<T> valueType) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Log.d("execSQL sql ",sql);
        Log.d("execSQL newSql ",newSql);
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        params.put("sql", newSql);
        JSONArray jsonArray = SqliteUtil.selectSQL(context, params);


        if (jsonArray != null && !jsonArray.isEmpty()){
            // Only the first row is mapped; with no rows the method returns null.
            return JSON.parseObject(JSON.toJSONString(jsonArray.get(0)), valueType);
        }
        return null;
    }

    private <T> List<T> selectList(Context context,String sql,Class<T> valueType) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Log.d("execSQL sql ",sql);
        Log.d("execSQL newSql ",newSql);
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        params.put("sql", newSql);
        JSONArray jsonArray = SqliteUtil.selectSQL(context, params);

        List<T> list = new ArrayList<>();
        // A null or empty result gives an empty list, so the loops below simply do nothing.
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
            // Without a school id nothing is sent, and the run still counts as successful.
            if (schoolId==null){
                return true;
            }

            List<StudentScoreDTO> scores = this.selectList(context,FIND_SCORE_BATCH_ID_IS_NULL_SQL, StudentScoreDTO.class);
            List<StudentScoreItemDTO> scoreItems = this.selectList(context,FIND_SCORE_ITEM_BATCH_ID_IS_NULL_SQL, StudentScoreItemDTO.class);

            for (StudentScoreDTO score : scores){
               List<StudentScoreItemDTO> itemDTOList = new ArrayList<>();
                // Every item is checked against every score, so 50 scores and 1,000 items take
                // 50,000 comparisons. Items whose scoreId matches no pending score are not sent.
                for (StudentScoreItemDTO scoreItemDTO  : scoreItems){
                    if (scoreItemDTO.getScoreId().equals(score.getId())){
                        itemDTOList.add(scoreItemDTO);
                    }
                }
                // This replaces whatever item list the score already carried with only the pending
                // items.
                score.setStudentScoreItems(itemDTOList);
            }

        // The request is built and sent even when scores is empty.
        SaveStudentScoreDTO saveStudentScores = new SaveStudentScoreDTO();

        saveStudentScores.setSchoolId(schoolId);
        saveStudentScores.setStudentScores(scores);
        saveStudentScores.setToken(getToken(context));
        saveStudentScores.setClientType("ye_teacher");
            JSONObject params = new JSONObject();
            params.put("params",saveStudentScores);

            String jsonStr = JSON.toJSONString(params);
        Log.d(" score Upload param ", jsonStr);

        HttpRequestUtils.startRequest(context, "/prod/child/studentScore/saveBatch", jsonStr ,new ApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse response, String result) {
                Log.d(" score Upload success ", result);
            }

            @Override
            public void onFailed(ApiResponse response) {

                Log.d(" score Upload failed ", response.toString());
            }

            @Override
            public void onException(Exception e) {
                Log.d(" score Upload excep ", e.toString());
            }

            @Override
            public void onDownloadProgress(ApiProgress apiProgress) {
            }

            @Override
            public void onHttpDone() {
            }
        });

        // Returned before the server replies, so true does not confirm the save.
        return true;
    }

    @Override
    protected Class<SaveStudentScoreDTO> getEntityClass() {
        return SaveStudentScoreDTO.class;
    }
}
