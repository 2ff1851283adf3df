/*
 * Debug-only logging: with debug off, every method does nothing. With debug on, each call writes
 * to logcat, and every level except e also appends a line to a daily text file in LOG_FILE_DIR.
 * Before each file write, any plain file in that directory last modified more than seven days ago
 * is deleted.
 */
package eeui.android.iflytekHyapp.module.nativewebsocket;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * log 工具类，记录 model 输出的 log
 */

public class AppsLog {
    /**
     * Gives the date prefix of the file name, so each calendar day writes to its own file.
     */
    private static SimpleDateFormat logfile = new SimpleDateFormat(
            "yyyy-MM-dd");

    private static SimpleDateFormat mLogoutSdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Default folder on external storage. setLogFileDir replaces it, and the new folder is used
     * from the next write and the next cleanup on.
     */
    private static String LOG_FILE_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/iflytek_log/";

    /**
     * Age limit for cleanup. Seven days becomes 7 * 24 * 60 * 60 * 1000L = 604,800,000 ms, and the
     * 1000L keeps the product in long arithmetic.
     */
    private static int LOG_FILE_EXPIRED_DAYS = 7;

    private static String LOG_FILE_NAME = "Log_student.txt";

    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AppsLog.debug = debug;
    }

    public static void setLogFileDir(String logFileDir) {
        LOG_FILE_DIR = logFileDir;
    }

    /**
     * Errors go to logcat only; unlike the other levels they are not written to the file.
     */
    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);

            writeLogtoFile("d", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);

            writeLogtoFile("i", tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);

            writeLogtoFile("v", tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);

            writeLogtoFile("w", tag, msg);
        }
    }

    /**
     * 输出Exception的信息
     *
     * @param e
     */
    public static void exception(String tag, Exception e) {
        if (debug) {
            // Logcat receives the message with the stack trace, but the file receives only the
            // message text.
            Log.e(tag, e.getMessage(), e);

            writeLogtoFile("exception", tag, e.getMessage());
        }
    }

    private static void writeLogtoFile(String level, String tag, String text) {
        // Cleanup runs before every write, so the directory is scanned again for each logged line.
        clearExpiredAudioFile();
        // 新建或打开日志文件

        FileWriter filerWriter = null;
        BufferedWriter bufWriter = null;
        // 生成文件
        Date nowtime = new Date();
        String needWriteFileName = logfile.format(nowtime);
        File file = new File(LOG_FILE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The date prefix and LOG_FILE_NAME are joined with no separator, e.g. "yyyy-MM-dd"
        // followed directly by "Log_student.txt".
        File result = new File(file.toString(), needWriteFileName + LOG_FILE_NAME);
        if (!result.exists()) {
            try {
                result.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Opened in append mode, so earlier lines from the same day are kept.
            filerWriter = new FileWriter(result, true);
            // 日志记录的格式：写入时间|日志级别|---TAG---日志内容
            String needWriteMessage = mLogoutSdf.format(nowtime) + "|" + level + "|"
                    + "---" + tag + "---" + text;

            bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);// 写入文件
            bufWriter.newLine();
            // Closing the buffered writer flushes the line to the file.
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void clearExpiredAudioFile() {
        try {
            File file = new File(LOG_FILE_DIR);
            // listFiles returns null when the directory does not exist or cannot be read, and
            // cleanup then stops.
            File[] subFile = file.listFiles();
            if (subFile == null) {
                return;
            }

            for (File file2 : subFile) {
                // Only plain files are deleted; subdirectories are kept whatever their age. Every
                // file in the directory is checked, not only log files.
                if (!file2.isDirectory()
                        && (System.currentTimeMillis() - file2.lastModified()) > LOG_FILE_EXPIRED_DAYS
                                * 24 * 60 * 60 * 1000L) {
                    file2.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
