/*
 * Builds storage paths under a prefix folder, reads and writes files and assets, hashes strings
 * and bytes, and deletes files or whole folder trees. The path getters join a root (the external
 * files dir in getFilePath, the internal files dir in getOwnFilePath), the file_path_pre_name
 * string resource, a subfolder constant and a name. They create the folder as a side effect but do
 * not create the file. The two loaders try a file on disk first and fall back to treating the same
 * path as an asset name. deleteCache feeds folder paths from the getters into delete to clear them
 * recursively.
 */
package app.jaltero.framework.extend.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.jaltero.framework.R;

import com.taobao.weex.utils.WXLogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EeuiPathFileUtils {

    /**
     * Each subfolder name ends in a slash so that getFilePath can join it as format + name with no
     * separator in between.
     */
    public static final String DOWNLOAD_DIR = "download/";
    public static final String JS_CACHE_DIR = "jscache/";
    public static final String JS_CACHE_DIR2 = "jscache2/";
    public static final String AUDIO_RECORD_DIR = "audioRecord/";
    public static final String CAUDIO_CACHE_DIR = "caudiocache/";
    public static final String CAUDIO_FINAL_DIR = "caudiofinal/";

    /**
     * Creates <external files dir>/<prefix>/<format> if it is missing and returns that folder
     * followed by name. For example, format "download/" and name "a.zip" give
     * .../<prefix>/download/a.zip. A null format means the prefix folder itself, and the path is
     * returned whatever mkdirs reports.
     */
    public static String getFilePath(Context context, String format, String name) {
        if (format == null) {
            format = "";
        }

        File bootDir = new File(context.getExternalFilesDir(null) + "/" + context.getString(R.string.file_path_pre_name) + "/" + format);

        if (!bootDir.exists()) {
            bootDir.mkdirs();
        }

        return context.getExternalFilesDir(null) + "/" + context.getString(R.string.file_path_pre_name) + "/" + format + name;
    }

    /**
     * Builds <internal files dir>/<file_path_pre_name>/<format><name> and creates its directory.
     */
    public static String getOwnFilePath(Context context, String format, String name) {
        if (format == null) {
            format = "";
        }

        // Same layout as getFilePath but rooted in the internal files dir. The JS cache getters
        // use this root, while the download and audio getters use the external one.
        File bootDir = new File(context.getFilesDir() + "/" + context.getString(R.string.file_path_pre_name) + "/" + format);

        if (!bootDir.exists()) {
            bootDir.mkdirs();
        }

        return context.getFilesDir() + "/" + context.getString(R.string.file_path_pre_name) + "/" + format + name;
    }

    /**
     * With an empty format and name, the result is the prefix folder path ending in a slash, and
     * that folder is created.
     */
    public static String getBaseDir(Context context) {
        return getFilePath(context, "", "");
    }

    public static String getFilePath(Context context, String name) {
        return getFilePath(context, "", name);
    }

    public static String getDownloadFilePath(Context context, String name) {
        return getFilePath(context, DOWNLOAD_DIR, name);
    }

    /**
     * The name may contain subfolders. For example, "v2/app.apk" gives .../download/v2/app.apk,
     * and cutting at the last slash gives .../download/v2, which is created so the caller can
     * write the file at once. For a plain name this only re-checks the download folder.
     */
    public static String getHttpDownloadFilePath(Context context, String name) {
        String filePath = getFilePath(context, DOWNLOAD_DIR, name);
        String fileBootPath;
        if (!TextUtils.isEmpty(filePath)) {
            fileBootPath = filePath.substring(0, filePath.lastIndexOf("/"));
            Log.d("FileUtils", "fileBootPath : " + fileBootPath);
            File fileBootPaths = new File(fileBootPath);
            if (!fileBootPaths.exists()) {
                fileBootPaths.mkdirs();
            }
        }
        return filePath;
    }

    public static String getJsCacheFilePath(Context context, String name) {
        return getOwnFilePath(context, JS_CACHE_DIR, name);
    }
    public static String getJsCache2FilePath(Context context, String name) {
        return getOwnFilePath(context, JS_CACHE_DIR2, name);
    }

    public static String getAudioRecordFilePath(Context context, String name) {
        return getFilePath(context, AUDIO_RECORD_DIR, name);
    }

    public static String getCaudioCacheFilePath(Context context, String name) {
        return getFilePath(context, CAUDIO_CACHE_DIR, name);
    }

    public static String getCaudioFinalFilePath(Context context, String name) {
        return getFilePath(context, CAUDIO_FINAL_DIR, name);
    }

    /**
     * An empty name makes each getter return the folder path itself, so delete removes the whole
     * download, audio record and caudio final folders with their contents. The JS caches and the
     * caudio cache folder are left alone, and any exception is only printed.
     */
    public static void deleteCache(Context context) {
        try {
            EeuiPathFileUtils.delete(EeuiPathFileUtils.getDownloadFilePath(context, ""));
            EeuiPathFileUtils.delete(EeuiPathFileUtils.getAudioRecordFilePath(context, ""));
            EeuiPathFileUtils.delete(EeuiPathFileUtils.getCaudioFinalFilePath(context, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将assets中的文件复制到file中
     *
     * @param assetsName assets中的文件名称
     * @param fileName   要写入的文件名称
     */
    public static boolean copyAssetsFile(Context context, String assetsName, String fileName) {
        try {
            Log.e("write", fileName);
            InputStream is = context.getAssets().open(assetsName);
            // fileName is used as a full path, not as a name under the prefix folder. Its parent
            // folder must already exist, and an existing file there is overwritten.
            File file = new File(fileName);
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = is.read(buffer)) >= 0) {
                fos.write(buffer, 0, count);
            }
            is.close();
            fos.flush();
            fos.close();
            // read returns -1 only at the end of the stream, which ends the loop. Any exception,
            // including a missing asset, gives false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * If no file exists at path, the same string is tried as an asset name. An empty path gives
     * "". Through loadAsset the result can also be null when context is null, or "" when the asset
     * cannot be opened.
     */
    public static String loadFileOrAsset(String path, Context context) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            try {
                if (!file.exists()) {
                    return loadAsset(path, context);
                }

                InputStream stream = new FileInputStream(file);
                return readStreamToString(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static String loadAsset(String fileName, Context context) {
        if (context != null && !TextUtils.isEmpty(fileName)) {
            String result = "";

            try {
                InputStream stream = context.getAssets().open(fileName);
                result = readStreamToString(stream);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Reads the whole stream as text in the platform default charset and closes both the reader
     * and the stream in every case. On a read error it logs and returns "", so callers cannot tell
     * a failure from empty content. available() only sizes the builder as a hint, and the builder
     * grows as needed.
     */
    public static String readStreamToString(InputStream is) {
        InputStreamReader ins = null;
        BufferedReader bfs = null;
        String result = "";
        try {
            StringBuilder builder = new StringBuilder(is.available() + 10);
            ins = new InputStreamReader(is);
            bfs = new BufferedReader(ins);
            char[] buffer = new char[4096];

            int len;
            while ((len = bfs.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }
            result = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            WXLogUtils.e("", e);
        } finally {
            if (bfs != null) {
                try {
                    bfs.close();
                } catch (IOException e) {
                    WXLogUtils.e("WXFileUtils loadAsset: ", e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    WXLogUtils.e("WXFileUtils loadAsset: ", e);
                }
            }
        }
        return result;
    }

    /**
     * Byte counterpart of loadFileOrAsset. It falls back to the asset of the same name when no
     * file exists, and returns null rather than "" for an empty path or for a file or asset that
     * cannot be opened.
     */
    public static byte[] loadFileOrAssetToyte(String path, Context context) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            try {
                if (!file.exists()) {
                    return loadAssetToByte(path, context);
                }

                InputStream stream = new FileInputStream(file);
                return readStreamToByte(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static byte[] loadAssetToByte(String fileName, Context context) {
        byte[] result;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            try {
                InputStream stream = context.getAssets().open(fileName);
                result = readStreamToByte(stream);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Copies the stream into memory in 8 KB chunks and closes the input once reading succeeds. Any
     * exception gives null.
     */
    public static byte[] readStreamToByte(InputStream is) {
        byte[] result;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) >= 0) {
                bos.write(buffer, 0, count);
            }
            is.close();
            bos.flush();
            bos.close();
            result = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Writes data to path, replacing any existing file. It returns false for an empty path, for
     * null data, or for a write failure such as a missing parent folder. Once the stream is
     * opened, it is closed in every case.
     */
    public static boolean saveFile(byte[] data, String path) {
        if (!TextUtils.isEmpty(path) && data != null) {
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(path);
                output.write(data);
                return true;
            } catch (Exception e) {
                WXLogUtils.e("WXFileUtils saveFile: " + WXLogUtils.getStackTrace(e));
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Hashes the UTF-8 bytes of str. A null input gives "" rather than a hash.
     */
    public static String md5(String str) {
        String md5 = "";
        if (str != null) {
            try {
                byte[] bytes = str.getBytes("UTF-8");
                md5 = md5(bytes);
            } catch (UnsupportedEncodingException e) {
                ;
            }
        }
        return md5;
    }

    public static String md5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            // Signum 1 keeps the number positive, and %032x pads with leading zeros. So a digest
            // whose first byte is 0x00 still yields exactly 32 lowercase hex characters instead of
            // 30.
            BigInteger md5 = new BigInteger(1, digest.digest());
            return String.format("%032x", md5);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }


    /**
     * Same input handling as md5(String): the UTF-8 bytes are hashed, and null gives "".
     */
    public static String base64Md5(String str) {
        String md5 = "";
        if (str != null) {
            try {
                byte[] bytes = str.getBytes("UTF-8");
                md5 = base64Md5(bytes);
            } catch (UnsupportedEncodingException e) {
                ;
            }
        }
        return md5;
    }

    public static String base64Md5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            // No line break: a 16-byte digest gives 24 characters.
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }


    /**
     * Returns everything before the last slash. "a/b/c.png" gives "a/b", "/c.png" gives "", and
     * "a/b/" gives null because nothing follows the slash. A string with no slash is returned
     * whole, so "c.png" comes back as its own dir.
     */
    public static String parseFileDirWithFormatFrom(String strUrl) {
        if (TextUtils.isEmpty(strUrl)) return null;
        int index = strUrl.lastIndexOf("/");
        String fileDir = null;
        if (index >= 0) {
            if (index == strUrl.length() - 1) {
                fileDir = null;
            } else {
                fileDir = strUrl.substring(0, index);
            }
        } else {
            fileDir = strUrl;
        }
        return fileDir;
    }

    /**
     * Returns the part after the last slash. "a/b/c.png" gives "c.png", a trailing slash gives
     * null, and a string with no slash is returned unchanged.
     */
    public static String parseFileNameWithFormatFrom(String strUrl) {
        if (TextUtils.isEmpty(strUrl)) return null;
        int index = strUrl.lastIndexOf("/");
        String fileName = null;
        if (index >= 0) {
            if (index == strUrl.length() - 1) {
                fileName = null;
            } else {
                fileName = strUrl.substring(index + 1);
            }
        } else {
            fileName = strUrl;
        }
        return fileName;
    }


    /**
     * A missing path returns false. A regular file goes to deleteFile, and anything else goes to
     * the recursive deleteDirectory. Exceptions are printed and reported as false.
     */
    public static boolean delete(String fileName) {
        try {
            File file = new File(fileName);

            if (!file.exists()) {
                System.out
                        .println("删除文件失败:" + fileName + "不存在！");
                return false;
            } else {
                if (file.isFile()) {
                    return deleteFile(fileName);
                } else {
                    return deleteDirectory(fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Deletes only an existing regular file and prints the outcome to standard output.
     */
    private static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + fileName
                        + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + fileName
                        + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + fileName
                    + "不存在！");
            return false;
        }

    }

    /**
     * Makes the path end with the separator, then deletes files and subfolders depth-first. It
     * stops at the first failure, leaving the remaining entries and the folder itself in place.
     * The folder is deleted last because File.delete removes only an empty directory. Entries that
     * are neither files nor folders are skipped, so if any exist the final delete fails and false
     * is returned.
     */
    private static boolean deleteDirectory(String fileName) {
        if (!fileName.endsWith(File.separator))
            fileName = fileName + File.separator;
        File dirFile = new File(fileName);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + fileName + "不存在！");
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;

            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i]
                        .getAbsolutePath());
                if (!flag)
                    break;
            }

        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        if (dirFile.delete()) {
            System.out.println("删除目录" + fileName + "成功！");
            return true;
        } else {
            return false;
        }

    }

}
