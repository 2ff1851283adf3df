/*
 * Stores collected log batches as numbered files under per-package directories on external
 * storage, XOR-ing every byte with GZIP_KEY on write and undoing it on read, and keeps collector
 * state in one private SharedPreferences file. getCacheFileName returns the highest-numbered file
 * in a package's log directory. When free storage is below the configured minimum, it also deletes
 * the lowest-numbered file. isFileOverFlow reports when a file has reached CACHE_FILE_SIZE, and
 * writeToNextCacheFile then writes to that number plus one. readCache turns a file's record list
 * into a JSONArray and deletes files that fail to parse. saveTaskInfo writes the info.txt line
 * that CollectProc later splits back into AppInfo and params.
 */
package com.iflytek.collector.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iflytek.collector.common.config.CollectConfig;
import com.iflytek.collector.common.entry.AppInfo;
import com.iflytek.collector.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CacheManager {

    private final static String TAG = "Collector";
    // 历史缓存文件目录
    public static final String HISTORY_CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/android/com/iflytek/idata/channel/";
    // 短期缓存文件目录，会在发送成功后自动删除
    public static final String SHARE_DIR = Environment.getExternalStorageDirectory().getPath() + "/android/com/iflytek/idata/collector/";
    // 缓存文件内容的异或密钥
    public static final byte GZIP_KEY = 5;

    /**
     * 获取状态存储sp对象
     * @param context
     * @return
     */
    public static SharedPreferences getStateSp(Context context) {
        // Every piece of collector state goes through this single private preferences file, so
        // values written by saveInSp are what later getStateSp readers see.
        return context.getSharedPreferences("iflytek_collect_state", Context.MODE_PRIVATE);
    }

    /**
     * 获取用户行为上传cache文件名，形式为/sdfs/xxx/xxx/xxx/filename/num
     * @param context
     *           context上下文，用于获取包名
     * @param outPkgName
     *           若不为空，则为指定的外部包名
     * @param filename
     *           文件名
     * @return 文件全路径
     */
    public static String getCacheFileName(Context context, String outPkgName, String filename) {
        String filePath = "";
        // A null or empty outPkgName falls back to the host app's own package, so logs are filed
        // under the caller unless another package is named.
        String pkgName = TextUtils.isEmpty(outPkgName) ? context.getPackageName() : outPkgName;
        filePath = HISTORY_CACHE_DIR + pkgName + "/" + filename;

        // filePath is a directory holding files named 1, 2, 3 and so on; the returned path is one
        // file inside it.
        File dir = new File(filePath);
        // A directory created here has no files yet, so numbering starts at 1 without a scan.
        if (!dir.exists()) {
            dir.mkdirs();
            return filePath + "/1";
        }

        File minFile = null;
        // With these starting values, an empty directory or one holding only non-numeric names
        // yields file 1 and no deletion, since minFile stays null.
        int minFileNum = Integer.MAX_VALUE;
        int maxFileNum = 1;

        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    try {
                        // Names that are not integers throw NumberFormatException and are skipped.
                        // Example: files 3, 4 and 7 give min 3 and max 7.
                        int currValue = Integer.valueOf(file.getName());
                        maxFileNum = maxFileNum > currValue ? maxFileNum : currValue;
                        if (minFileNum > currValue) {
                            minFileNum = currValue;
                            minFile = file;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The oldest file is dropped only when at least two distinct numbers exist, so the file
        // being returned is never the one deleted. Example: files 3, 4 and 7 with low space delete
        // 3 and return .../7; a lone file 5 is kept.
        if (needDeleteOldestCache() && minFileNum != maxFileNum && minFile != null && minFile.exists()) {
            Logger.i(TAG, "available size is too small, delete oldest cache file");
            minFile.delete();
        }
        return filePath + "/" + maxFileNum;
    }

    /**
     * 检测可用空间是否过小，需要删除缓存
     * @return true - 需要删除，false - 无需删除
     */
    private static boolean needDeleteOldestCache() {
        // Free space is measured on the whole external storage volume as available blocks times
        // block size, computed in long.
        File dir = new File(Environment.getExternalStorageDirectory().getPath());
        StatFs statFs = new StatFs(dir.getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        long availableSize = blockSize * blocks;
        return availableSize < CollectConfig.MIN_AVAILABLE_SIZE;
    }

    /**
     * 从缓存文件读取cache
     * content是封装好的jsonString，这里将它解析为jsonArray
     * @param filePath 文件全路径
     * @return cache 以jsonArray格式返回
     */
    public synchronized static JSONArray readCache(String filePath) {
        JSONArray cache = null;
        try {
            String content = readFile(filePath);
            // A one-character content has nothing after the dropped first character, so it is
            // treated as empty.
            if (!TextUtils.isEmpty(content) && content.length() > 1) {
                // The first character is discarded and the rest wrapped in brackets, so text
                // stored as ",{a},{b}" parses as "[{a},{b}]".
                content = "[" + content.substring(1) + "]";

                cache = new JSONArray(content);
                // An empty array becomes null, so an empty file, a missing file and an unreadable
                // file all give the same null result.
                if (cache.length() == 0) {
                    cache = null;
                }
            }
        } catch (JSONException ex) {
            // Text that is not valid JSON will never parse, so the file is deleted rather than
            // retried. Other failures keep the file and return null.
            deleteFile(filePath);
            Logger.e(TAG, "parse json string error, delete cache", ex);
        } catch (Throwable e) {
            // Do nothing
        }
        return cache;
    }

    /**
     * 判断文件是否超过缓存限定大小
     * @param filePath 文件全路径
     * @return true - 超出限制，false - 未超出限制
     */
    public static boolean isFileOverFlow(String filePath) {
        return isFileOverFlow(new File(filePath));
    }

    /**
     * 判断文件是否超过缓存限定大小
     * @param cacheFile 缓存文件
     * @return true - 超出限制，false - 未超出限制
     */
    public static boolean isFileOverFlow(File cacheFile) {
        // Missing paths and directories count as not full. The limit is inclusive, so a file of
        // exactly CACHE_FILE_SIZE bytes is full.
        return cacheFile.exists() && cacheFile.isFile() && cacheFile.length() >= CollectConfig.CACHE_FILE_SIZE;
    }

    public static String readFile(String filePath) {
        return readFile(new File(filePath));
    }

    /**
     * 从缓存文件读取cache
     * @param file
     *          待读取file对象
     * @return
     *          从缓存文件读取cache字符串
     */
    public static String readFile(File file) {
        // Missing files and directories yield null, not an empty string.
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[3 * 1024];
            int len;
            while (-1 != (len = fis.read(buffer))) {
                baos.write(buffer, 0, len);
            }
            byte[] fileBytes = baos.toByteArray();

            // Reverses writeFile's per-byte XOR: (b ^ GZIP_KEY) ^ GZIP_KEY equals b, so the same
            // key both encodes and decodes.
            for (int i = 0; i < fileBytes.length; i++) {
                int temp = fileBytes[i] & 0xFF;
                fileBytes[i] = (byte) (temp ^ GZIP_KEY);
            }

            // Decoding happens only after the whole file is buffered, so a multi-byte UTF-8
            // character split across two 3 KB reads is not broken.
            result = new String(fileBytes, "utf-8");
        } catch (FileNotFoundException e) {
            // Every read or decoding failure is logged and leaves result null.
            Logger.d(TAG, "no cache file");
            // Do nothing
        } catch (Throwable e) {
            Logger.e(TAG, "read from local file error. ", e);
            // Do nothing
        } finally {
            close(fis);
            close(baos);
        }

        return result;
    }

    /**
     * 关闭流
     * @param object
     *          可关闭对象
     */
    private static void close(Closeable object) {
        // Close failures are swallowed so that, in readFile's finally block, a failing first close
        // cannot stop the second one.
        if (object != null) {
            try {
                object.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
    }

    /**
     * 删除文件
     * @param filepath
     *          文件路径
     */
    public static void deleteFile(String filepath) {
        // Null or empty paths are ignored. File.delete removes a directory only when it is empty
        // and its result is ignored here, so deleting a non-empty directory quietly does nothing.
        if (TextUtils.isEmpty(filepath)) {
            return;
        }
        File file = new File(filepath);
        file.delete();
    }

    /**
     * 缓存一些状态到SP里
     * @param context
     *           上下文
     * @param key
     * @param value
     */
    public static void saveInSp(Context context, String key, Long value) {
        // apply() commits in memory at once and writes to disk asynchronously.
        SharedPreferences.Editor edit = getStateSp(context).edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * 写入缓存
     * @param filePath
     * @param content
     * @return 下一个缓存文件名
     */
    public static String writeToNextCacheFile(String filePath, String content) {
        // The last path segment must be the numeric file name; for example .../salog/7 yields
        // .../salog/8, which is written fresh, not appended, and returned.
        String[] arr = filePath.split("/");
        int max = Integer.valueOf(arr[arr.length - 1]);
        String nextCachePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + (max + 1);
        writeFile(nextCachePath, content, false);
        return nextCachePath;
    }

    /**
     *
     * @param localPath
     * 		文件路径
     * @param content
     *      需要写入的内容
     * @param isAppend
     *      是否追加
     **/
    public static void writeFile(String localPath, String content, boolean isAppend) {
        File targetFile = new File(localPath);
        // Parent directories are created on demand, so the first write into a new package or log
        // directory succeeds.
        File dir = targetFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream out = null;
        try {
            // With isAppend false, an existing file is truncated.
            out = new FileOutputStream(targetFile, isAppend);
            byte[] fileBytes = content.getBytes("utf-8");
            // The XOR works byte by byte, so chunks appended in separate writes still decode
            // correctly when readFile reads the whole file at once.
            for (int i = 0; i < fileBytes.length; i++) {
                int temp = fileBytes[i] & 0xFF;
                fileBytes[i] = (byte) (temp ^ GZIP_KEY);
            }
            out.write(fileBytes);
            out.flush();
        } catch (IOException e) {
            Logger.e(TAG, "write file error ", e);
        } finally {
            close(out);
        }

    }

    /**
     * 扫描文件或目录
     * @param filePath
     *      目录名或文件名
     * @return
     * 		文件列表
     */
    public static File[] scanFiles(String filePath) {
        File file = new File(filePath);
        return scanFiles(file);
    }

    /**
     * 扫描文件或目录
     * @param file
     *      目录或文件
     * @return
     * 		文件列表
     */
    public static File[] scanFiles(File file) {
        // Returns null for missing paths and plain files; listFiles can also return null on I/O
        // errors, so callers must check for null.
        if (file.exists() && file.isDirectory()) {
            return file.listFiles();
        }
        return null;
    }

    /**
     * 缓存埋点管理信息
     * @param appInfo
     *          应用基本信息
     * @param params
     *          参数
     */
    public static void saveTaskInfo(AppInfo appInfo, Map<String, String> params) {
        // info.txt sits directly in the package's history directory, beside its log
        // subdirectories.
        String parentPath = HISTORY_CACHE_DIR + appInfo.packageName;
        File cacheRoot = new File(parentPath);
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
        String content = appInfo.toString();
        File infoFile = new File(cacheRoot, "info.txt");

        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each pair becomes "key=value;", the form parseParams in CollectProc splits on
                // ';' and the first '='.
                sb.append(entry.getKey() + "=" + entry.getValue() + ";");
            }
            // The trailing ';' is removed, so {a=1, b=2} becomes "a=1;b=2" and the content becomes
            // appInfo plus ",a=1;b=2". CollectProc splits that line at its last comma.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            if (sb.length() > 0) {
                content += "," + sb.toString();
            }
        }

        writeFile(infoFile.getPath(), content, false);
    }
}
