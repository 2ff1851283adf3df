/*
 * Builds app-specific folders under a configured subfolder of external or internal storage, reads
 * files or assets into strings or byte arrays, writes byte arrays to files, computes MD5 digests
 * as hex or Base64, splits slash-separated paths, and deletes files or whole directory trees.
 * Every path helper goes through getFilePath or getOwnFilePath, which try to create the folder
 * named by the relative path before returning. The load methods first try the argument as a
 * filesystem path and then as an asset path, and pass the opened stream to readStreamToString or
 * readStreamToByte, which close it. deleteCache removes three of these folders entirely, and they
 * are created again on the next path lookup.
 */
package eeui.android.iflytekHyapp.module.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.taobao.weex.utils.WXLogUtils;

import eeui.android.iflytekHyapp.R;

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

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * Each folder constant is a relative path that goes directly in front of a file name, so it
     * ends with "/"; a constant without the trailing slash would merge with the file name into a
     * single path segment.
     */
    public static final String DOWNLOAD_DIR = "download/";                     // 下载文件根目录
    public static final String JS_CACHE_DIR = "jscache/";                      // js的缓存目录，位于应用内部files/{file_path_pre_name}/jscache/
    public static final String JS_CACHE_DIR2 = "jscache2/";                      // js的缓存目录，位于应用内部files/{file_path_pre_name}/jscache2/
    public static final String AUDIO_RECORD_DIR = "audioRecord/";              // 录音文件的目录
    public static final String CAUDIO_CACHE_DIR = "caudiocache/";              // c录音的文件缓存目录
    public static final String CAUDIO_FINAL_DIR = "caudiofinal/";              // c录音的文件的最终目录

    /**
     * 获取某个文件的路径
     *
     * @param c
     * @param fileRelPath 文件所在的相对路径，相对file_path_pre_name目录
     * @param fileName    文件名
     * @return
     */
    public static String getFilePath(Context c, String fileRelPath, String fileName) {
        // A null relative path means the root folder. The result is the external files dir + "/" +
        // file_path_pre_name + "/" + relPath + fileName; for example, relPath "download/" and
        // fileName "a.zip" give <ext>/<pre>/download/a.zip.
        fileRelPath = (fileRelPath == null ? "" : fileRelPath);
        // Only the folder named by relPath is created; a subfolder written inside fileName is not,
        // which is why getHttpDownloadFilePath creates that parent itself.
        File fileDir = new File(c.getExternalFilesDir(null) + "/" + c.getString(R.string.file_path_pre_name) + "/" + fileRelPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // With an empty fileName the result ends in "/" and names the folder itself, which
        // getBaseDir and deleteCache rely on.
        return c.getExternalFilesDir(null) + "/" + c.getString(R.string.file_path_pre_name) + "/" + fileRelPath + fileName;
    }

    /**
     * 获取某个目录的路径
     *
     * @param c           上下文
     * @param fileRelPath 目录相对file_path_pre_name的路径
     * @param fileName    在fileRelPath相对路径下的文件名
     */
    public static String getOwnFilePath(Context c, String fileRelPath, String fileName) {
        // Same layout and directory creation as getFilePath, but rooted at the internal files dir
        // from getFilesDir; the JS cache folders use this one.
        fileRelPath = (fileRelPath == null ? "" : fileRelPath);
        File fileDir = new File(c.getFilesDir() + "/" + c.getString(R.string.file_path_pre_name) + "/" + fileRelPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return c.getFilesDir() + "/" + c.getString(R.string.file_path_pre_name) + "/" + fileRelPath + fileName;
    }


    /**
     * 获取app存在的根路径
     *
     * @param c
     * @return
     */
    public static String getBaseDir(Context c) {
        // Returns the root folder path with a trailing slash, creating the folder if it is
        // missing.
        return getFilePath(c, "", "");
    }

    /**
     * 获取某个文件的路径
     *
     * @param c
     * @param fileName 文件名
     * @return
     */
    public static String getFilePath(Context c, String fileName) {
        return getFilePath(c, "", fileName);
    }

    /**
     * 获取下载文件的路径
     *
     * @param c
     * @param fileName
     * @return
     */
    public static String getDownloadFilePath(Context c, String fileName) {
        return FileUtils.getFilePath(c, DOWNLOAD_DIR, fileName);
    }

    /**
     * 获取网络下载文件路径
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String getHttpDownloadFilePath(Context context, String fileName) {
        String fileBootPath = getFilePath(context, DOWNLOAD_DIR, fileName);
        if (!TextUtils.isEmpty(fileBootPath)) {
            // Everything before the last slash is taken, so a fileName with subfolders such as
            // "pkg/v2/app.apk" gets <...>/download/pkg/v2 created, which getFilePath alone does
            // not do.
            int i = fileBootPath.lastIndexOf("/");
            String lastPath = fileBootPath.substring(0, i);
            Log.d("FileUtils", "fileBootPath : " + lastPath);
            File file = new File(lastPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return fileBootPath;
    }

    /**
     * 获取js缓存文件路径
     *
     * @param c
     * @param fileName
     * @return
     */
    public static String getJsCacheFilePath(Context c, String fileName) {
        // Internal storage, unlike the download and audio paths, which sit on external storage.
        return FileUtils.getOwnFilePath(c, JS_CACHE_DIR, fileName);
    }

    /**
     * 获取js缓存文件路径
     *
     * @param c
     * @param fileName
     * @return
     */
    public static String getJsCache2FilePath(Context c, String fileName) {
        return FileUtils.getOwnFilePath(c, JS_CACHE_DIR2, fileName);
    }

    /**
     * 获取app记录文件路径
     *
     * @param c
     * @param fileName
     * @return
     */
    public static String getAudioRecordFilePath(Context c, String fileName) {
        return FileUtils.getFilePath(c, AUDIO_RECORD_DIR, fileName);
    }

    /**
     * 获取caudio文件缓存路径
     *
     * @param c
     * @param fileName
     * @return
     */
    public static String getCaudioCacheFilePath(Context c, String fileName) {
        return FileUtils.getFilePath(c, CAUDIO_CACHE_DIR, fileName);
    }

    /**
     * 获取caudio最终文件路径
     *
     * @param c
     * @param fileName
     * @return
     */
    public static String getCaudioFinalFilePath(Context c, String fileName) {
        return FileUtils.getFilePath(c, CAUDIO_FINAL_DIR, fileName);
    }

    /**
     * 删除一些缓存文件
     */
    public static void deleteCache(Context c) {
        try {
            // Passing "" gives each folder path itself, so delete removes the whole tree including
            // the folder; jscache, jscache2 and caudiocache are left in place. The boolean results
            // are ignored.
            FileUtils.delete(getDownloadFilePath(c, ""));
            FileUtils.delete(getAudioRecordFilePath(c, ""));
            FileUtils.delete(getCaudioFinalFilePath(c, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从assets中复制单个文件到本地文件路径
     *
     * @param fileName assets文件路径
     * @param filePath 本地文件路径
     */
    public static boolean copyAssetsFile(Context eContext, String fileName, String filePath) {
        try {
            // The parent folder of filePath must already exist, because FileOutputStream does not
            // create it; an existing file is overwritten.
            Log.e("write", filePath);
            InputStream is = eContext.getAssets().open(fileName);
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file);

            byte[] buf = new byte[1024 * 8];
            int count;
            // read returns -1 only at the end of the stream, so the loop copies in 8 KB chunks
            // until then.
            while ((count = is.read(buf)) >= 0) {
                fos.write(buf, 0, count);
            }
            is.close();
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception, including an asset name that cannot be opened.
        return false;
    }


    public static String loadFileOrAsset(String method, Context mContext) {
        // The argument is tried as a filesystem path first and as an asset path second. Empty
        // input gives "", and so does an existing file that cannot be opened; a missing file with
        // a null context gives null from loadAsset.
        String result = "";
        if (!TextUtils.isEmpty(method)) {
            File file = new File(method);
            if (file.exists()) {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    result = readStreamToString(inputStream);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                }
            } else {
                result = loadAsset(method, mContext);
            }
        }

        return result;
    }

    public static String loadAsset(String assetsPath, Context mContext) {
        // Returns null when the context or path is missing, but "" when the asset cannot be
        // opened, so callers must check for both.
        if (mContext != null && !TextUtils.isEmpty(assetsPath)) {
            try {
                InputStream inputStream = mContext.getAssets().open(assetsPath);
                return readStreamToString(inputStream);
            } catch (IOException ex) {
                ex.printStackTrace();
                return "";
            }
        } else {
            return null;
        }
    }

    public static String readStreamToString(InputStream inputStream) {
        BufferedReader bufferedReader = null;

        String result;
        try {
            // available() is only a capacity hint; the loop reads until read returns -1.
            // Characters are decoded with the platform default charset, because InputStreamReader
            // is given none.
            StringBuilder apPropertiesResult = new StringBuilder(inputStream.available() + 10);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            int ioe;
            char[] temp = new char[4096];
            while ((ioe = bufferedReader.read(temp)) > 0) {
                apPropertiesResult.append(temp, 0, ioe);
            }

            result = apPropertiesResult.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
            WXLogUtils.e("", ex);
            return "";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeEx) {
                    WXLogUtils.e("WXFileUtils loadAsset: ", closeEx);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeEx) {
                    WXLogUtils.e("WXFileUtils loadAsset: ", closeEx);
                }
            }

        }

        return result;
    }

    public static byte[] loadFileOrAssetToyte(String method, Context mContext) {
        // Byte version of loadFileOrAsset: it returns null for empty input, a file that cannot be
        // opened, a missing asset or a null context.
        byte[] result = null;
        if (!TextUtils.isEmpty(method)) {
            File file = new File(method);
            if (file.exists()) {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    result = readStreamToByte(inputStream);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                }
            } else {
                result = loadAssetToByte(method, mContext);
            }
        }

        return result;
    }

    public static byte[] loadAssetToByte(String assetsPath, Context mContext) {
        if (mContext != null && !TextUtils.isEmpty(assetsPath)) {
            try {
                InputStream inputStream = mContext.getAssets().open(assetsPath);
                return readStreamToByte(inputStream);
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static byte[] readStreamToByte(InputStream inputStream) {
        try {
            // Reads the whole stream into memory in 8 KB chunks and closes it; any exception gives
            // null instead of being thrown.
            ByteArrayOutputStream e = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int count = 0;
            while ((count = inputStream.read(buf)) >= 0) {
                e.write(buf, 0, count);
            }
            inputStream.close();
            e.flush();
            e.close();
            return e.toByteArray();
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * 将数据源(inParams) 写入到filePath文件路径中
     *
     * @param inParams
     * @param filePath
     * @return
     */
    public static boolean saveFile(byte[] inParams, String filePath) {
        // Empty paths and null data are rejected at once; an empty array still creates the file,
        // or truncates it to zero bytes.
        if (TextUtils.isEmpty(filePath) || inParams == null) {
            return false;
        }
        boolean result = false;
        FileOutputStream fos = null;
        try {
            // Overwrites any existing file, and the parent folder must already exist. The stream
            // is closed in finally even when the write fails.
            fos = new FileOutputStream(filePath);
            fos.write(inParams);
            result = true;
        } catch (Exception e) {
            WXLogUtils.e("WXFileUtils saveFile: " + WXLogUtils.getStackTrace(e));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 数据md5运算
     *
     * @param str
     * @return
     */
    public static String md5(String str) {
        // Null becomes "" instead of an exception; the text is encoded as UTF-8 before hashing.
        if (str == null) {
            return "";
        }
        try {
            return md5(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }

    /**
     * 数据md5运算
     *
     * @param bytes
     * @return
     */
    public static String md5(byte[] bytes) {
        // Stays "" if the MD5 algorithm is not available.
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(bytes);

            byte[] encoded = messageDigest.digest();

            // Signum 1 makes the digest a non-negative number, and toString(16) drops leading
            // zeros; for example, a digest that starts with byte 0x0a gives 31 hex characters,
            // whereas MD5Util.toHexString writes two for every byte.
            BigInteger bigInt = new BigInteger(1, encoded);
            result = bigInt.toString(16);

        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }

    /**
     * Base64的md5
     *
     * @param content
     * @return
     */
    public static String base64Md5(String content) {
        if (content == null) {
            return "";
        }
        try {
            return base64Md5(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }

    /**
     * Base64的md5
     *
     * @param content
     * @return
     */
    public static String base64Md5(byte[] content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(content);
            byte[] encoded = messageDigest.digest();
            // The 16-byte digest encodes to 24 Base64 characters; NO_WRAP leaves out the trailing
            // line break.
            return Base64.encodeToString(encoded, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }


    /**
     * 解析uri路径中的目录
     *
     * @param formatFrom
     * @return
     */
    public static String parseFileDirWithFormatFrom(String formatFrom) {
        // Examples: "a/b/c.txt" gives "a/b", "c.txt" (no slash) comes back unchanged, "a/b/" gives
        // null, "/x" gives "", and empty input gives null.
        String fileFormat = null;
        if (TextUtils.isEmpty(formatFrom)) {
            return fileFormat;
        }
        int index = formatFrom.lastIndexOf("/");
        if (index >= 0) {
            if (index == formatFrom.length() - 1) {
                return fileFormat;
            }
            fileFormat = formatFrom.substring(0, index);
        } else {
            fileFormat = formatFrom;
        }
        return fileFormat;
    }

    /**
     * 解析uri路径中的文件名
     *
     * @param formatFrom
     * @return
     */
    public static String parseFileNameWithFormatFrom(String formatFrom) {
        // Examples: "a/b/c.txt" gives "c.txt", "name" without a slash comes back unchanged, and a
        // trailing slash or empty input gives null.
        String fileFormat = null;
        if (TextUtils.isEmpty(formatFrom)) {
            return fileFormat;
        }
        int index = formatFrom.lastIndexOf("/");
        if (index >= 0) {
            if (index == formatFrom.length() - 1) {
                return fileFormat;
            }
            fileFormat = formatFrom.substring(index + 1);
        } else {
            fileFormat = formatFrom;
        }
        return fileFormat;
    }

    /**
     * 删除文件
     *
     * @param path
     * @return
     */
    public static boolean delete(String path) {
        // Dispatches on what the path is now; a missing path returns false, and any exception,
        // including the NullPointerException from a null path, is caught and reported as false.
        try {
            File file = new File(path);
            if (!file.exists()) {
                //文件删除失败:filePath不存在！
                System.out.println("删除文件失败:" + path + "不存在！");
                return false;
            } else {
                if (file.isFile()) {
                    return deleteFile(path);
                } else {
                    return deleteDirectory(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    // 删除单个文件
    private static boolean deleteFile(String filePath) {
        // Existence is checked again here because the file can be gone by the time this runs.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            //文件删除失败:不存在！
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    // 删除目录及目录下的文件
    private static boolean deleteDirectory(String dirPath) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            //删除目录失败:目录不存在！
            System.out.println("删除目录失败：" + dirPath + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Children are removed depth first. The first failure ends the loop and leaves the
        // remaining entries and the folder itself in place, and the method returns false.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }// 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i]
                        .getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            //删除目录失败
            System.out.println("删除目录失败！");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + dirPath + "成功！");
            return true;
        } else {
            return false;
        }
    }


}
