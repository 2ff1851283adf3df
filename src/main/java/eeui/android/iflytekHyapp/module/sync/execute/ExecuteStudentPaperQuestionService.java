/*
 * Downloads student paper questions that changed since the newest local modifyTime and merges them
 * into tb_student_paper_question. execute sends the stored maximum modifyTime with data type 28 to
 * getDataByType. For each returned question, the callback looks the id up locally. It builds an
 * insert if the id is new, or an update that keeps the download flag from resourceHasDownload if
 * the id exists. The statements are collected and run together by execSQL. The SQL is built as
 * text, and every value goes through escapeSqlValue.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import eeui.android.iflytekHyapp.module.httpext.HttpRequestUtils;
import eeui.android.iflytekHyapp.module.sync.IExecuteService;
import eeui.android.iflytekHyapp.module.sync.constant.ErrorCodeEnum;
import eeui.android.iflytekHyapp.module.sync.dto.source.DataTypeDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.StudentPaperQuestionDTO;

import java.util.ArrayList;
import java.util.List;

public class ExecuteStudentPaperQuestionService extends BaseExecuteService<StudentPaperQuestionDTO> implements IExecuteService {

    /**
     * The newest local modifyTime acts as the cursor, so only questions changed after it are
     * requested.
     */
    public static String FIND_MAX_MODIFY_TIME_SQL = " select max(modifyTime) modifyTime from tb_student_paper_question ";

    /**
     * Used once per returned question to decide between insert and update; the id is escaped
     * before it is formatted in.
     */
    public static String FIND_ID_EXIST_SQL = " select * from tb_student_paper_question where id = '%s' ";

    /**
     * Seventeen assignments followed by the id in the WHERE clause, so generateUpdateSQL must pass
     * eighteen values with the id last.
     */
    public static String UPDATE_SQL = "update tb_student_paper_question set "
            + " paperId='%s', sort='%s', subject='%s', subjectPinyin='%s', resourceUrl = '%s', name='%s', namePinyin='%s',"
            + " coverUrl='%s', audioUrl='%s', type='%s', content='%s', score='%s', time='%s', domain='%s', createTime='%s',"
            + " modifyTime='%s', download='%s' where id='%s' ";

    /**
     * Eighteen columns and eighteen placeholders, with download last; generateInsertSQL fills them
     * in this order.
     */
    public static String INSERT_SQL = "insert into tb_student_paper_question( "
            + " id, paperId, sort, subject, subjectPinyin,"
            + "resourceUrl, name, namePinyin, coverUrl, audioUrl, type, content, score, time, domain, createTime, modifyTime, download "
            + ") values ( "
            + " '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s' "
            + ")";


    @Override
    public boolean execute(Context context, String schoolId) {
        String maxModifyTime = findMaxModifyTime(context, FIND_MAX_MODIFY_TIME_SQL);
        DataTypeDTO dataTypeDTO = new DataTypeDTO();
        // The type code and maxModifyTime together select which records the shared getDataByType
        // endpoint returns.
        dataTypeDTO.setType(28);
        dataTypeDTO.setMaxModifyTime(maxModifyTime);
        dataTypeDTO.setToken(getToken(context));
        dataTypeDTO.setClientType("ye_teacher");
        JSONObject body = new JSONObject();
        body.put("params", dataTypeDTO);
        Log.d("student question param ", JSON.toJSONString(body));
        HttpRequestUtils.startRequest(context, "/prod/child/source/getDataByType",
                JSON.toJSONString(body), new ApiCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse response, String responseData) {
                        Log.d(" question success ", responseData);
                        JSONObject resultObject = JSONObject.parseObject(responseData);
                        // A missing body or a code other than SUCCESS ends the callback without
                        // touching the table.
                        if (resultObject == null) return;
                        if (!TextUtils.equals((String) resultObject.get("code"),
                                ErrorCodeEnum.SUCCESS.getCode())) return;
                        List<StudentPaperQuestionDTO> studentPaperQuestionList =
                                JSON.parseObject(resultObject.get("returnValue").toString(),
                                        new TypeReference<List<StudentPaperQuestionDTO>>() {
                                        });
                        List<String> insertSQLList = new ArrayList<>();
                        // Each question costs one local lookup before its statement is queued; the
                        // lookups run now, but all writes wait for the single execSQL call below.
                        for (StudentPaperQuestionDTO studentPaperQuestion : studentPaperQuestionList) {
                            StudentPaperQuestionDTO questionDTO =
                                    selectOneSQL(context, String.format(FIND_ID_EXIST_SQL, escapeSqlValue(studentPaperQuestion.getId())));
                            // Questions with no local row are inserted; those with one are updated
                            // in place, so a repeated id never creates a duplicate row.
                            if (null == questionDTO) {
                                insertSQLList.add(generateInsertSQL(studentPaperQuestion));
                            } else {
                                insertSQLList.add(generateUpdateSQL(questionDTO, studentPaperQuestion));
                            }
                        }
                        // Runs the collected inserts and updates in the order the server listed
                        // the questions.
                        execSQL(context, insertSQLList);
                    }

                    @Override
                    public void onDownloadProgress(ApiProgress apiProgress) {

                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        Log.d(" paper question failed ", response.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d("paper ques exception ", e.toString());
                    }

                    @Override
                    public void onHttpDone() {

                    }
                });
        // Reports true before the callback has run, whatever the request's outcome.
        return true;
    }

    @Override
    protected Class<StudentPaperQuestionDTO> getEntityClass() {
        return StudentPaperQuestionDTO.class;
    }

    /**
     * Takes every column from newer and only the download flag from comparing old with newer in
     * resourceHasDownload, whose int is formatted into the download placeholder.
     */
    public String generateUpdateSQL(StudentPaperQuestionDTO old, StudentPaperQuestionDTO newer) {
        int resourceHasDownload = resourceHasDownload(old, newer);
        return String.format(UPDATE_SQL, escapeSqlValue(newer.getPaperId()), escapeSqlValue(newer.getSort()), escapeSqlValue(newer.getSubject()),
                escapeSqlValue(newer.getSubjectPinyin()), escapeSqlValue(newer.getResourceUrl()), escapeSqlValue(newer.getName()), escapeSqlValue(newer.getNamePinyin()),
                escapeSqlValue(newer.getCoverUrl()), escapeSqlValue(newer.getAudioUrl()), escapeSqlValue(newer.getType()), escapeSqlValue(newer.getContent()), escapeSqlValue(newer.getScore()),
                escapeSqlValue(newer.getTime()), escapeSqlValue(newer.getDomain()), escapeSqlValue(newer.getCreateTime()), escapeSqlValue(newer.getModifyTime()),
                resourceHasDownload, escapeSqlValue(newer.getId()));
    }

    /**
     * Doubles single quotes, e.g. it's becomes it''s; null stays null and is printed by
     * String.format as the text null.
     */
    private static String escapeSqlValue(Object value) {
        return value == null ? null : value.toString().replace("'", "''");
    }


    /**
     * New rows always start with download 0, which %s writes as the text 0.
     */
    public String generateInsertSQL(StudentPaperQuestionDTO info) {
        return String.format(INSERT_SQL, escapeSqlValue(info.getId()), escapeSqlValue(info.getPaperId()), escapeSqlValue(info.getSort()),
                escapeSqlValue(info.getSubject()), escapeSqlValue(info.getSubjectPinyin()), escapeSqlValue(info.getResourceUrl()), escapeSqlValue(info.getName()),
                escapeSqlValue(info.getNamePinyin()), escapeSqlValue(info.getCoverUrl()), escapeSqlValue(info.getAudioUrl()), escapeSqlValue(info.getType()),
                escapeSqlValue(info.getContent()), escapeSqlValue(info.getScore()), escapeSqlValue(info.getTime()), escapeSqlValue(info.getDomain()),
                escapeSqlValue(info.getCreateTime()), escapeSqlValue(info.getModifyTime()), 0);
    }
}
