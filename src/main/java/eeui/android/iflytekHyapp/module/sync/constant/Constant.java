/*
 * Holds fixed values for the sync module: response field keys, the client type, the local storage
 * root, the database name, and codes for upload file types, yes/no flags and sync data types.
 */
package eeui.android.iflytekHyapp.module.sync.constant;

import android.os.Environment;

/**
 * 常量类
 */
public class Constant {

    public static final String CODE = "code";

    public static final String MESSAGE = "message";

    public static final String RETURN_VALUE = "returnValue";

    public static final String CLIENT_TYPE = "ye_teacher";

    /**
     * The primary external storage: the root of the synced files' paths.
     */
    public static final String LOCAL_PREFIX_PATH = Environment.getExternalStorageDirectory().getPath();

    public static final String DBNAME = "xjgy.child.db";

    /**
     * These codes are strings, unlike the int flags below; the 2x codes cover textbook, word,
     * audio and video uploads, and 10 covers the user's avatar.
     */
    public static class UploadFileType {
        public static final String USER_PROFILE = "10";// 用户头像路径
        public static final String UGC_TEXTBOOK = "20";// 教材上传资源
        public static final String UGC_CARD = "21";// 单词
        public static final String UGC_LANGUAGE = "22";// 音频
        public static final String UGC_VIDEO = "23";// 视频
    }

    /**
     * Offline, Download and MessageStatus share the same int encoding: 1 means yes and 0 means no.
     */
    public static class Offline {
        public static final int YES = 1;// 离线
        public static final int NO = 0;// 不离线
    }

    public static class Download {
        public static final int YES = 1;// 下载
        public static final int NO = 0;// 不下载
    }

    public static class MessageStatus {
        public static final int YES = 1;// 已读
        public static final int NO = 0;// 未读
    }

    /**
     * Data type codes are grouped by tens: 1 for settings, 11–13 for evaluation data, and 21–29
     * for resources, student papers and the resource menu; every value is distinct.
     */
    public static class DataType {
        public static final int SETTING = 1;
        // 评测应用相关
        public static final int EVALUATE = 11;
        public static final int QUESTION = 12;
        public static final int MESSAGE = 13;

        // 资源相关
        public static final int RESOURCE_TEXTBOOK = 21;
        public static final int RESOURCE_CARD = 22;
        public static final int RESOURCE_VIDEO = 23;
        public static final int RESOURCE_ABILITY_REALIZE = 24;
        public static final int RESOURCE_ABILITY_LANG = 25;
        public static final int RESOURCE_TEXTBOOK_DOWNLOAD = 26;

        public static final int STUDENT_PAPER = 27;
        public static final int STUDENT_PAPER_QUESTION = 28;

        // 资源目录相关
        public static final int RESOURCE_MENU = 29;

    }

}
