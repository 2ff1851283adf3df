/*
 * Collects the sync server's base address and the relative endpoint paths; each path is PROFILE
 * followed by a fixed route, so changing PROFILE moves all the endpoints together.
 */
package eeui.android.iflytekHyapp.module.sync.constant;

/**
 *  Url静态类
 */
public class UrlConstant {

    // 环境前缀
    private static final String PROFILE = "/prod";

    /**
     * This is the only absolute address; the other constants are paths that hold no host.
     */
    public static final String REMOTE_PREFIX_URL = "https://sync-server.example/qm-nllp-svc/";


    public static final String USER_UPDATE_UPLOAD_URL = PROFILE + "/child/userCenter/updateUserInfoList"; //展教用户相关

    /**
     * Routes come in pairs with one naming pattern: saveBatch for upload and listByBatchId for
     * download, for stars, evaluations, classroom progress and scores.
     */
    public static final String STUDENT_STAR_SAVE_URL = PROFILE + "/child/studentStar/saveBatch";

    public static final String STUDENT_STAR_DOWNLOAD_URL = PROFILE + "/child/studentStar/listByBatchId";

    public static final String STUDENT_EVALUATE_SAVE_URL = PROFILE + "/child/studentEvaluate/saveBatch";

    public static final String STUDENT_EVALUATE_DOWNLOAD_URL = PROFILE + "/child/studentEvaluate/listByBatchId";

    public static final String CLASSROOM_PROGRESS_SAVE_URL = PROFILE + "/child/classroomProgress/saveBatch";

    public static final String CLASSROOM_PROGRESS_DOWNLOAD_URL = PROFILE + "/child/classroomProgress/listByBatchId";

    public static final String SOURCE_URL = PROFILE + "/child/source/getDataByType";

    // 日志上传
    public static final String STUDENT_LOG_UPLOAD_URL = PROFILE + "/child/log/saveBatch";

    // 学生成绩同步
    public static final String STUDENT_SCORE_UPLOAD_URL = PROFILE + "/child/studentScore/saveBatch";

    // 学生成绩下载
    public static final String STUDENT_SCORE_DOWNLOAD_URL = PROFILE + "/child/studentScore/listByBatchId";

    // 云存储获取上传token
    public static final String CY_STORAGE_UPLOAD_TOKEN_URL = PROFILE + "/child/common/getCyStorageUploadToken";
}
