/*
 * Stores collector records as comma-prefixed JSON fragments in app-private cache files, one per
 * kind (boot, close, error, event, free log), and exposes the three SharedPreferences stores the
 * collector uses. addEvent, addBoot, addClose and addError turn an entity into JSON through
 * JsonHelper and append it with writeToFile. addEvent also decides, from the last send time in the
 * state preferences and the size of the event cache, whether to run a SendTask at once.
 * copyToShareFile mirrors a send payload and app details into a per-package folder on external
 * storage, with every byte XORed with GZIP_KEY. writeToFile and readLogFromFile share the class
 * lock, so those two never overlap.
 */
package com.iflytek.idata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.collector.common.entry.AppInfo;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.BootEntity;
import com.iflytek.idata.entity.CloseEntity;
import com.iflytek.idata.entity.ErrorEntity;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.task.SendTask;
import com.iflytek.idata.util.FucUtil;
import com.iflytek.idata.util.IOUtils;
import com.iflytek.idata.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONObject;

public class DataStorage {
    /**
     * Tag used for every log line written by this class.
     */
    private static final String TAG = "Collector";
    /**
     * 上次发送时间
     **/
    public static final String LAST_SEND_TIME = "last_send_time";
    /**
     * 数据加密因子
     */
    public static final byte GZIP_KEY = 5;
    /**
     * 共享目录，调试模式下日志写入以test开头的子目录
     */
    public static final String SHARE_DIR = Environment.getExternalStorageDirectory().getPath() + "/android/com/iflytek/idata/collector/";

    /**
     * 获取状态sp文件
     *
     * @param context 上下文
     * @return SharedPreferences 实例
     */
    public static SharedPreferences getStateSp(Context context) {
        // Holds runtime state such as LAST_SEND_TIME, which isNeedSend reads with a default of 0
        // when the key has never been written.
        return context.getSharedPreferences("iFlyCollectorState", Context.MODE_PRIVATE);
    }

    /**
     * 获取配置sp文件
     *
     * @param context 上下文
     * @return SharedPreferences 实例
     */
    public static SharedPreferences getSysConfigSp(Context context) {
        return context.getSharedPreferences("iFlyCollectorSystemConfig", Context.MODE_PRIVATE);
    }

    /**
     * 在线参数sp
     *
     * @param context 上下文
     * @return sp实例
     */
    public static SharedPreferences getOnlineParamtersSp(Context context) {
        // IFlyCollector.getCustomConfig reads from this store, so it returns only values already
        // saved here.
        return context.getSharedPreferences("iFlyCollectorOnlineConfig", Context.MODE_PRIVATE);
    }

    /**
     * 返回文件长度
     *
     * @param context  上下文
     * @param fileName 文件名称
     * @return 长度
     */
    public static long getFileLength(Context context, String fileName) {
        // Resolves the name against the app-private files directory, the same place openFileInput
        // and deleteFile use.
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            // A missing file counts as empty, so isNeedSend sees size 0 before the first event is
            // cached.
            return 0;
        }
        return file.length();
    }

    /**
     * Static synchronized, so it holds the class lock and cannot run while writeToFile is
     * appending.
     */
    public synchronized static String readLogFromFile(Context context) {
        return readFile(context, getLogCacheName());
    }

    /**
     * Reads an app-private file whole. It returns null if the file is missing or reading fails,
     * and "" for an empty file.
     */
    public static String readFile(Context context, String filepath) {
        FileInputStream fis = null;
        InputStreamReader reader = null;
        StringWriter sw = null;
        try {
            fis = context.openFileInput(filepath);
            int n = 0;
            // No charset is given, so the platform default charset decodes the bytes.
            reader = new InputStreamReader(fis);
            char[] buffer = new char[1024];
            sw = new StringWriter();
            // Copies in 1024-char chunks until read returns -1; a 2500-char file takes three reads
            // of 1024, 1024 and 452.
            while (-1 != (n = reader.read(buffer))) {
                sw.write(buffer, 0, n);
            }
            return sw.toString();
        } catch (FileNotFoundException e) {
            // A missing cache is an expected case, so it is logged at debug level and null is
            // returned.
            Logging.d(TAG, "no cache files");
        } catch (Throwable e) {
            Logging.e(TAG, "read from local file error. ", e);
        } finally {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(sw);
        }
        return null;
    }

    /**
     * Static synchronized, so appends from different threads to the cache files are serialized on
     * the class lock.
     */
    public synchronized static void writeToFile(Context context, String content, String filename,
                                                boolean append) {
        // Null or empty content is skipped, so no empty file is ever created here.
        if (!TextUtils.isEmpty(content)) {
            try {
                final File filesDir = context.getFilesDir();
                // The files directory already exists, so the File overload is used, which creates
                // no parent directories; the file is opened in append mode.
                writeFile(new File(filesDir, filename), content, true);
                Logging.d(TAG, "write to file success");
            } catch (Exception e) {
                // Failures are only logged; callers get no signal that the record was lost.
                Logging.e(TAG, "write to file error.");
            }
        }
    }

    /**
     * 删除文件
     *
     * @param context  上下文
     * @param filePath 文件路径
     */
    public static void deleteFile(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // Context.deleteFile works only on names inside the app-private files directory.
            context.deleteFile(filePath);
        }
    }

    /**
     * 增加事件日志
     *
     * @param context
     * @param entity
     */
    public static void addEvent(Context context, EventEntity entity) {
        // Events and errors draw from the same shared counter, so their indexes interleave: an
        // event may get 5 and the next error 6.
        entity.index = ++CollectorConfig.INDEX;
        JSONObject json = JsonHelper.converEventToJson(entity);
        Logging.i(TAG, "add event :" + json);
        if (null != json) {
            // A comma is written before each record, so the file reads ",{...},{...}" with a
            // leading comma.
            writeToFile(context, ',' + json.toString(), getEventCacheFileName(), true);
        }
        if (isNeedSend(context)) {
            // run() is called directly here, so the send happens on the thread that called
            // addEvent.
            new SendTask(context).run();
        }
    }

    /**
     * Returns true when the send interval has elapsed or the event cache has reached
     * SEND_THRESHOLD_SIZE bytes.
     */
    private static boolean isNeedSend(Context context) {
        // A zero or negative interval turns off the time check, leaving only the size check.
        if (CollectorConfig.SEND_INTERVAL > 0) {
            long lastTime = getStateSp(context).getLong(LAST_SEND_TIME, 0);
            // Example: interval 60000, last send at 1000, now 62000 gives 61000 > 60000, so a send
            // runs. With no stored time the default 0 makes the elapsed time the full epoch
            // millis, so the first event triggers a send.
            if (System.currentTimeMillis() - lastTime > CollectorConfig.SEND_INTERVAL) {
                return true;
            }
        }
        // Only the event cache is measured; boot, close and error caches do not count toward the
        // threshold.
        if (getFileLength(context, getEventCacheFileName()) >= CollectorConfig.SEND_THRESHOLD_SIZE) {
            return true;
        }
        return false;
    }

    /**
     * 增加启动日志
     *
     * @param context
     * @param entity
     */
    public static void addBoot(Context context, BootEntity entity) {
        // Unlike events and errors, boot and close records get no index from the shared counter.
        JSONObject json = JsonHelper.converBootToJson(entity);
        Logging.i(TAG, "add boot :" + json);
        if (null != json) {
            writeToFile(context, ',' + json.toString(), getBootCacheFileName(), true);
        }
    }

    /**
     * 增加关闭日志
     *
     * @param context
     * @param entity
     */
    public static void addClose(Context context, CloseEntity entity) {
        JSONObject json = JsonHelper.converCloseToJson(entity);
        Logging.i(TAG, "add close :" + json);
        if (null != json) {
            writeToFile(context, ',' + json.toString(), getCloseCacheFileName(), true);
        }
    }

    /**
     * 添加错误日志
     *
     * @param context 上下文
     * @param entity  错误日志实体
     */
    public static void addError(Context context, ErrorEntity entity) {
        entity.index = ++CollectorConfig.INDEX;
        JSONObject json = JsonHelper.convertErrorToJson(entity);
        Logging.i(TAG, "add error :" + json);
        if (json != null) {
            writeToFile(context, ',' + json.toString(), getErrorCacheFileName(), true);
        }
    }


    /**
     * 删除所有缓存
     *
     * @param context 上下文
     */
    public static void deleteCache(Context context) {
        // Clears the four entity caches; the free-log cache from getLogCacheName is not deleted
        // here.
        deleteFile(context, getBootCacheFileName());
        deleteFile(context, getEventCacheFileName());
        deleteFile(context, getErrorCacheFileName());
        deleteFile(context, getCloseCacheFileName());
    }

    /**
     * 复制到共享目录
     *
     * @param context 上下文
     * @param result  发送payload
     * @param map     参数
     * @param subDir  子目录
     */
    public static void copyToShareFile(final Context context, String result, final Map<String, String> map,
                                       final String subDir) {

        // Collects the app's identity together with the configured source and destination. Its
        // toString becomes the first part of info.txt.
        final AppInfo appInfo = new AppInfo();
        appInfo.appId = FucUtil.getAppid(context);
        appInfo.channel = FucUtil.getChannelId(context);
        appInfo.versionName = FucUtil.getAppVersion(context);
        appInfo.appName = FucUtil.getAppName(context);
        appInfo.packageName = context.getPackageName();
        appInfo.source = CollectorConfig.APP_ID_SOURCE;
        appInfo.destination = CollectorConfig.DEST_URL;
        // Each package gets its own folder under SHARE_DIR; the result of mkdirs is not checked,
        // and writeEncode creates missing parents again.
        final File path = new File(SHARE_DIR + appInfo.packageName);
        if (!path.exists()) {
            path.mkdirs();
        }
        String out = appInfo.toString();
        File infoFile = new File(path, "info.txt");
        // Extra parameters are added as key=value pairs joined by ';'. For {a=1, b=2} the result
        // is "<appInfo>,a=1;b=2", because the trailing ';' is removed before the comma join.
        if (map != null && !map.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey() + "=" + entry.getValue() + ";");
            }
            // A non-empty map always yields at least "=;" (two characters), so this trims the
            // trailing separator whenever there is an entry.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            if (sb.length() > 0) {
                out = out + ',' + sb.toString();
            }

        }
        writeEncode(infoFile, out);
        // In debug mode the subdirectory name gets a "test" prefix, so debug and release payloads
        // land in separate folders.
        File logs = new File(path, CollectorConfig.DEBUG_MODE ? "test" + subDir : subDir);

        if (!logs.exists()) {
            logs.mkdir();
        }

        // Each payload goes to a new file named by the current epoch millis, so two copies in the
        // same millisecond write to the same file.
        File index = new File(logs, String.valueOf(System.currentTimeMillis()));
        writeEncode(index, result);

    }

    /**
     * 写入加密文件
     *
     * @param file    文件
     * @param payload 负载
     */
    private static void writeEncode(File file, String payload) {
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        FileOutputStream writer = null;
        try {
            // FileOutputStream without an append flag truncates, so info.txt is replaced on each
            // call.
            writer = new FileOutputStream(file);

            byte[] bytes = payload.getBytes("utf-8");
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff before the XOR works on the unsigned byte value; the cast back
                // keeps the low 8 bits.
                bytes[i] = (byte) ((bytes[i] & 0xff) ^ GZIP_KEY);
            }
            writer.write(bytes);
            writer.flush();
        } catch (Exception e) {
            // Errors are printed and swallowed; a failed write leaves a partial or empty file.
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * 写入文件
     *
     * @param path     文件路径
     * @param text     写入的内容
     * @param isAppend 是否是追加模式
     */
    public static void writeFile(String path, String text, boolean isAppend) {
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        writeFile(file, text, isAppend);
    }

    /**
     * Writes text with FileWriter in the platform default charset, appending or truncating
     * according to isAppend. IO errors are printed, not thrown.
     */
    public static void writeFile(File file, String text, boolean isAppend) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, isAppend);
            writer.write(text);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * 读取文件数据
     *
     * @param file 文件
     * @return 读取的内容或者空
     */
    public static String readFile(File file) {
        String result = null;
        if (!file.exists() || !file.isFile()) {
            return result;
        }
        FileInputStream fis = null;
        InputStreamReader reader = null;
        StringWriter sw = null;
        try {
            int n = 0;
            fis = new FileInputStream(file);
            reader = new InputStreamReader(fis);
            char[] buffer = new char[1024];
            sw = new StringWriter();
            while (-1 != (n = reader.read(buffer))) {
                sw.write(buffer, 0, n);
            }
            result = sw.toString();
        } catch (Throwable e) {
            Logging.e(TAG, "read from local file error. ", e);
        } finally {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(sw);
        }
        return result;
    }

    /**
     * boot缓存文件
     */
    public static String getBootCacheFileName() {
        // The name is relative to the app files directory, as used by writeToFile, getFileLength
        // and deleteFile.
        return "iFlyCollectorBootCache";
    }

    /**
     * 关闭缓存文件
     */
    public static String getCloseCacheFileName() {
        return "iFlyCollectorCloseCache";
    }

    /**
     * 错误缓存文件
     */
    public static String getErrorCacheFileName() {
        return "iFlyCollectorErrorCache";
    }

    /**
     * 事件缓存文件
     */
    public static String getEventCacheFileName() {
        return "iFlyCollectorEventCache";
    }

    /**
     * 自由日志缓存文件
     */
    public static String getLogCacheName() {
        // Read through readLogFromFile; deleteCache does not remove it.
        return "iFlyCollectorFreeLogCache";
    }
}
