/*
 * Pulls classroom progress records from the server one batch at a time and mirrors them into
 * tb_classroom_progress. execute reads the highest local batchId and posts it, with the school,
 * token and client type, to the listByBatchId endpoint. It returns true whatever the request's
 * outcome. The success callback checks the response code, then builds one delete for the returned
 * ids followed by one insert per record, and runs them together through execSQL. Failures and
 * exceptions are only logged, so the table stays as it was and the next run asks from the same
 * batchId.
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
import eeui.android.iflytekHyapp.module.sync.dto.student.BatchQueryDTO;
import eeui.android.iflytekHyapp.module.sync.dto.student.ClassroomProgressDTO;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;
import eeui.android.iflytekHyapp.module.sync.vo.student.MultiClassroomProgressVO;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 学习轨迹下载执行服务
 */
public class ExecuteClassroomProgressDownLoadService extends BaseExecuteService<ClassroomProgressDTO> implements IExecuteService {

    /**
     * max returns one row; on an empty table its column is null, which findMaxBatchId turns into
     * 0.
     */
    public static String FIND_BATCH_ID_SQL = " select max(batchId) batchId from tb_classroom_progress ";

    /**
     * Every value, numbers included, is written as quoted text. A null from escapeSqlValue becomes
     * the text null through String.format.
     */
    public static String INSERT_SQL = "insert into tb_classroom_progress (" +
            "  id, schoolId, deviceNo, classId, grade, term, teacherId, teacherName, resourceId, menuCode, studyTime, batchId, createTime, modifyTime " +
            " ) values (" +
            "  '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
            " '%s', '%s', '%s', '%s'" +
            "   )";

    /**
     * %s receives the escaped ids as joined by StringUtil.toStrWithSeparator.
     */
    public static String DELETE_SQL = "delete from tb_classroom_progress where id in ( %s )";

    @Override
    protected Class<ClassroomProgressDTO> getEntityClass() {
        return ClassroomProgressDTO.class;
    }

    /**
     * Same quote doubling as in BaseDownloadService but applied to any object's toString; for
     * example, it's becomes it''s and a Long 42 becomes 42. null stays null.
     */
    private static String escapeSqlValue(Object value) {
        return value == null ? null : value.toString().replace("'", "''");
    }

    @Override
    public boolean execute(final Context context, final String schoolId) {
        Long batchId = this.findMaxBatchId(context, FIND_BATCH_ID_SQL);
        BatchQueryDTO queryDTO = new BatchQueryDTO();
        queryDTO.setSchoolId(schoolId);
        // The highest local batchId tells the server where the next batch begins; a value of 0 is
        // sent as "0".
        queryDTO.setBatchId(batchId.toString());
        // The batch size sent to the server is fixed at 100.
        queryDTO.setBatchNumber(100);
        queryDTO.setToken(getToken(context));
        queryDTO.setClientType("ye_teacher");

        JSONObject params = new JSONObject();
        params.put("params", queryDTO);
        LogUtils.d(" cp_download param ", JSON.toJSONString(params));

        HttpRequestUtils.startRequest(context,
                "/prod/child/classroomProgress/listByBatchId", JSON.toJSONString(params), new ApiCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse apiResponse, String result) {
                        LogUtils.d("cp_download result ", result);
                        JSONObject resultJson = JSONObject.parseObject(result);
                        List<String> allSqlList = new ArrayList<>();
                        // A response that does not parse to an object, or whose code is not the
                        // success code, is dropped without touching the table.
                        if (resultJson == null || !TextUtils.equals((String) resultJson.get("code"), ErrorCodeEnum.SUCCESS.getCode())) {
                            //什么都不需要操作
                        } else {
                            String returnValue = resultJson.get("returnValue").toString();
                            MultiClassroomProgressVO progressVO = JSON.parseObject(returnValue, MultiClassroomProgressVO.class);
                            List<ClassroomProgressDTO> progressList = progressVO.getClassroomProgressList();
                            if (progressList == null || progressList.isEmpty()) {
                                //什么都不需要操作
                            } else {
                                //先删除，再添加
                                List<String> ids = new ArrayList<>();
                                // Deleting the returned ids before inserting lets rows already
                                // stored under those ids, such as ones uploaded earlier, be
                                // replaced instead of duplicated.
                                for (ClassroomProgressDTO item : progressList) {
                                    ids.add(escapeSqlValue(item.getId()));
                                }
                                String idList = StringUtil.toStrWithSeparator(ids);
                                String deleteSql = String.format(DELETE_SQL, idList);
                                allSqlList.add(deleteSql);
                                for (ClassroomProgressDTO item : progressList) {
                                    String insertSql = String.format(INSERT_SQL,
                                            escapeSqlValue(item.getId()), escapeSqlValue(item.getSchoolId()), escapeSqlValue(item.getDeviceNo()), escapeSqlValue(item.getClassId()),
                                            escapeSqlValue(item.getGrade()), escapeSqlValue(item.getTerm()), escapeSqlValue(item.getTeacherId()), escapeSqlValue(item.getTeacherName()),
                                            escapeSqlValue(item.getResourceId()), escapeSqlValue(item.getMenuCode()), escapeSqlValue(item.getStudyTime()), escapeSqlValue(item.getBatchId()),
                                            escapeSqlValue(item.getCreateTime()), escapeSqlValue(item.getModifyTime()));
                                    allSqlList.add(insertSql);
                                }
                                // The delete and all inserts are handed over together in one
                                // execSQL call, with the delete first in the list.
                                ExecuteClassroomProgressDownLoadService.this.execSQL(context, allSqlList);
                            }
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse apiResponse) {
                        LogUtils.d(" cp_download failed ", apiResponse.toString());
                    }

                    @Override
                    public void onException(Exception e) {
                        LogUtils.d(" cp_download exception ", e.toString());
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
