/*
 * Pulls student scores from the server in batches and mirrors them into the local score tables.
 * execute reads the largest local batchId and sends it with a batch size of 100. On a success
 * response, it turns each returned score and its nested items into insert statements. Delete
 * statements for the same ids run first, so re-downloaded records replace the existing rows
 * instead of adding new ones. All statements are handed to the inherited execSQL in one list, and
 * the call returns true before the response arrives.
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
import eeui.android.iflytekHyapp.module.sync.dto.student.BatchQueryDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentScoreDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentScoreItemDTO;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;
import eeui.android.iflytekHyapp.module.sync.util.SqliteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExecuteStudentScoreDownloadService extends BaseExecuteService implements IExecuteService {

    /**
     * Aggregate query that yields a single row. Its value is read through the inherited
     * findMaxBatchId and sent as the starting batch for the download.
     */
    public static String FIND_BATCH_ID_SQL = " select max(batchId) batchId from tb_student_score ";

    /**
     * %s receives the id list joined by StringUtil.toStrWithSeparator; the ids were already
     * quote-escaped with escapeSql.
     */
    public static String DELETE_SCORE_ITEM_SQL = "delete from tb_student_score_item where id in ( %s )";
    public static String DELETE_SCORE_SQL = "delete from tb_student_score where id in ( %s )";

    /**
     * Nineteen columns and nineteen quoted placeholders, filled in this exact order at the item
     * insert below. String.format writes a null argument as the text "null", so a missing field is
     * stored as the quoted text 'null'.
     */
    public static String INSERT_SCORE_ITEM_SQL = "insert into tb_student_score_item (  id, scoreId, questionId, paperId, grade, term, teacherId, teacherName, studentId, studentName,  schoolId, classId, answer, type, score, domain, createTime,modifyTime,batchId   ) values (  '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s',  '%s', '%s', '%s', '%s', '%s', '%s', '%s','%s' ,'%s'  )";

    /**
     * Sixteen columns and sixteen quoted placeholders; the argument order at the score insert must
     * match this column order.
     */
    public static String INSERT_SCORE_SQL = "insert into tb_student_score (  id, paperId, grade, term, teacherId, teacherName, studentId, studentName, schoolId, classId,  paperCode, score, answerTime, createTime, modifyTime, batchId   ) values (  '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s',  '%s', '%s', '%s', '%s', '%s', '%s'  )";

    private <T> List<T> selectList(Context context, String sql, Class<T> valueType) {
        // The original and the rewritten SQL are both logged, so the effect of
        // StringUtil.sqlNullStrToNull can be seen in the log.
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Log.d("execSQL sql ", sql);
        Log.d("execSQL newSql ", newSql);
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        params.put("sql", newSql);
        // Queries go to the database named xjgy.child.db through SqliteUtil.
        JSONArray jsonArray = SqliteUtil.selectSQL(context, params);

        List<T> list = new ArrayList<>();
        if (jsonArray != null && !jsonArray.isEmpty()) {
            Iterator<Object> iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
                // Each row is serialised to a JSON string and parsed back into valueType, binding
                // columns to fields by name. A null or empty result gives an empty list, not null.
                T t = JSON.parseObject(JSON.toJSONString(iterator.next()), valueType);
                list.add(t);
            }
        }
        return list;
    }

    private <T> T selectOne(Context context, String sql, Class<T> valueType) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Log.d("execSQL sql ", sql);
        Log.d("execSQL newSql ", newSql);
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        params.put("sql", newSql);
        JSONArray jsonArray = SqliteUtil.selectSQL(context, params);

        // 获得第一条数据
        if (jsonArray != null && !jsonArray.isEmpty()) {
            // Only the first row is mapped; with no rows the method returns null.
            return JSON.parseObject(JSON.toJSONString(jsonArray.get(0)), valueType);
        }
        return null;
    }

    @Override
    public boolean execute(Context context, String schoolId) {
        Long maxBatchId = this.findMaxBatchId(context,FIND_BATCH_ID_SQL);

        final Long batchId = maxBatchId;
        BatchQueryDTO batchQueryDTO = new BatchQueryDTO();
        batchQueryDTO.setSchoolId(schoolId);
        batchQueryDTO.setBatchId(batchId.toString());
        // The server is asked for 100 records per call; one execute run makes one request.
        batchQueryDTO.setBatchNumber(100);
        batchQueryDTO.setToken(getToken(context));
        batchQueryDTO.setClientType("ye_teacher");

        JSONObject params = new JSONObject();
        params.put("params", batchQueryDTO);

        String jsonStr = JSON.toJSONString(params);
        Log.d(" score Download param ", jsonStr);

        HttpRequestUtils.startRequest(context, "/prod/child/studentScore/listByBatchId", jsonStr, new ApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse response, String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                List<String> sqlList = new ArrayList<>();
                List<String> allSqlList = new ArrayList<>();

                // Nothing is written locally unless the response's code field equals the success
                // code.
                if (jsonObject!=null&&TextUtils.equals((String) jsonObject.get("code"), ErrorCodeEnum.SUCCESS.getCode())){
                    Object returnValue = jsonObject.get("returnValue");
                    List<StudentScoreDTO> scoreDTOList = JSONObject.parseArray(returnValue.toString(), StudentScoreDTO.class);

                    if (scoreDTOList!=null&&scoreDTOList.size()!=0){
                        List<String> ids = new ArrayList<String>();
                        List<String> itemIds = new ArrayList<String>();
                        Iterator<StudentScoreDTO> iterator = scoreDTOList.iterator();
                        while (iterator.hasNext()) {
                            StudentScoreDTO t = iterator.next();
                            // Ids go through the same escapeSql as the inserts, so the delete and
                            // the insert refer to the same literal id.
                            ids.add(escapeSql(t.getId()));
                            sqlList.add(String.format(INSERT_SCORE_SQL, escapeSql(t.getId()),escapeSql(t.getPaperId()),
                                    escapeSql(t.getGrade()),escapeSql(t.getTerm()),escapeSql(t.getTeacherId()),escapeSql(t.getTeacherName()),
                                    escapeSql(t.getStudentId()),escapeSql(t.getStudentName()),escapeSql(t.getSchoolId()),escapeSql(t.getClassId()),
                                    escapeSql(t.getPaperCode()),escapeSql(t.getScore()),escapeSql(t.getAnswerTime()),escapeSql(t.getCreateTime()),
                                    escapeSql(t.getModifyTime()),escapeSql(t.getBatchId())));
                            List<StudentScoreItemDTO> studentScoreItems= t.getStudentScoreItems();
                            // Each score's nested items become inserts placed right after that
                            // score's insert, and their ids are collected for the item delete.
                            for (StudentScoreItemDTO d : studentScoreItems){
                                itemIds.add(escapeSql(d.getId()));
                                sqlList.add(String.format(INSERT_SCORE_ITEM_SQL,escapeSql(d.getId()),escapeSql(d.getScoreId()),
                                        escapeSql(d.getQuestionId()),escapeSql(d.getPaperId()),escapeSql(d.getGrade()),escapeSql(d.getTerm()),
                                        escapeSql(d.getTeacherId()),escapeSql(d.getTeacherName()),escapeSql(d.getStudentId()),
                                        escapeSql(d.getStudentName()),escapeSql(d.getSchoolId()),escapeSql(d.getClassId()),
                                        escapeSql(d.getAnswer()),escapeSql(d.getType()),escapeSql(d.getScore()),escapeSql(d.getDomain()),
                                        escapeSql(d.getCreateTime()),escapeSql(d.getModifyTime()),escapeSql(d.getBatchId())));
                            }
                        }

                        // Example: score A with items a1 and a2 gives [delete scores in (A),
                        // delete items in (a1, a2), insert A, insert a1, insert a2]. The deletes
                        // must come first, or the inserts would meet rows that still exist with
                        // the same ids.
                        String idsStr = StringUtil.toStrWithSeparator(ids);
                        String deleteSql = String.format(DELETE_SCORE_SQL, idsStr);
                        String itemIdsStr = StringUtil.toStrWithSeparator(itemIds);
                        String deleteItemSql = String.format(DELETE_SCORE_ITEM_SQL, itemIdsStr);
                        allSqlList.add(deleteSql);
                        allSqlList.add(deleteItemSql);
                        allSqlList.addAll(sqlList);

                        // The qualified this reaches the outer service from inside the anonymous
                        // callback.
                        ExecuteStudentScoreDownloadService.this.execSQL(context, allSqlList);
                    }
                }

            }

            @Override
            public void onFailed(ApiResponse response) {

                Log.d(" score Download failed ", response.toString());
            }

            @Override
            public void onException(Exception e) {
                Log.d(" score Download excep ", e.toString());
            }

            @Override
            public void onDownloadProgress(ApiProgress apiProgress) {
            }

            @Override
            public void onHttpDone() {
            }
        });

        // Returned as soon as the request is started; the local tables change only later, in
        // onSuccess.
        return true;
    }

    @Override
    protected Class getEntityClass() {
        return null;
    }

    private static String escapeSql(Object value) {
        // Doubling single quotes lets a value sit inside a '...' SQL literal, so O'Brien becomes
        // O''Brien. Null stays null.
        return value == null ? null : String.valueOf(value).replace("'", "''");
    }
}
