/*
 * Provides storage operations that answer JS callbacks: unzipping archives with or without a
 * password, deleting files and directories, measuring sizes, checking existence and MD5 hashes,
 * writing text files and reporting a cache root. Each public method resolves its path through
 * PathUtil.getPath and replies through MessageCreater.createInvokeMessage with a code, a message
 * and a data string, using invokeAndKeepAlive. Unzipping checks storage permission first. When
 * permission is missing, the request goes through HydraProxyActivity and a local broadcast
 * receiver, and the arguments saved in instance fields are used to resume once the result arrives.
 * The unzip itself runs on a new single-thread executor, so its callback fires from a background
 * thread.
 */
package eeui.android.iflytekHyapp.module.file;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.activity.HydraProxyActivity;
import app.jaltero.framework.extend.utils.EeuiPathFileUtils;
import app.jaltero.framework.message.MessageCreater;
import app.jaltero.framework.ui.eeui;

import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.utils.FileUtils;
import eeui.android.iflytekHyapp.module.utils.MD5Util;
import eeui.android.iflytekHyapp.module.utils.PathUtil;
import eeui.android.iflytekHyapp.module.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileCBB {
    Context context;
    private static FileCBB sInstance;

    public FileCBB(){

    }
    /**
     * Creates one shared instance on first use. FileModule routes password unzips through it, so
     * the stored context, paths and callbacks are shared by all callers that go through
     * getInstance.
     */
    public static FileCBB getInstance() {
        if (sInstance == null) {
            sInstance = new FileCBB();
        }
        return sInstance;
    }

    // region 解压文件
    private String zipFilePath;
    /**
     * The plain and password unzips keep separate path and callback fields, but isDelete and pwd
     * are shared. Whether pwd is null tells the permission receiver which unzip to resume.
     */
    private String pwdZipFilePath;
    private String outFilePath;
    private String pwdOutFilePath;
    private boolean isDelete;
    private String pwd;
    private JSCallback jsCallback;
    private JSCallback pwdJsCallback;
    /**
     * Sent with the permission request and read back from the result broadcast to choose what to
     * resume; the receiver here acts only on this code.
     */
    private final int REQUEST_CODE_UNZIPFILE = 10001;
    private final int REQUEST_CODE_BASE64 = 10002;
    public String base64 = "";

    private IntentFilter intentFilter;
    private MyBroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * 解压文件
     * @param sDelete  解压完是否删除文件
     * @param jsCallback
     */
    public void unZipFile(String zipFilePath,String outFilePath,String sDelete, JSCallback jsCallback, Context context) {
        // Every argument is saved in a field before the permission check, because when a request
        // is launched the unzip runs later from MyBroadcastReceiver with only those fields. pwd is
        // cleared so the receiver picks the plain unzip. Only "true", in any letter case, makes
        // sDelete delete the archive; null or any other text keeps it.
        this.context=context;
        this.zipFilePath=zipFilePath;
        this.outFilePath=outFilePath;
        this.isDelete = Boolean.parseBoolean(sDelete);
        this.pwd = null;
        this.jsCallback=jsCallback;
        // true means a request was launched and the result will come by broadcast; false means
        // both permissions are already held, so the unzip runs right away.
        boolean requestPermission = requestPermission(REQUEST_CODE_UNZIPFILE);
        if (!requestPermission) {
            unZipFile(isDelete);
        }
    }

    /**
     * 解压文件(密码)
     * @param sDelete  解压完是否删除文件
     * @param jsCallback
     */
    public void unZipFile(String pwdZipFilePath,String pwdOutFilePath, String soooPwd,String sDelete, JSCallback jsCallback, Context context) {
        // Same flow as the plain overload, but it stores into the pwd-prefixed fields and keeps
        // the password. A non-null password sends the receiver to the password unzip after a
        // grant.
        this.context=context;
        this.pwdZipFilePath=pwdZipFilePath;
        this.pwdOutFilePath=pwdOutFilePath;
        this.pwdJsCallback=jsCallback;
        // Kept for the unzip that runs once the storage permission is granted.
        this.isDelete = Boolean.parseBoolean(sDelete);
        this.pwd = soooPwd;
        boolean requestPermission = requestPermission(REQUEST_CODE_UNZIPFILE);
        if (!requestPermission) {
            unZipFile(soooPwd,Boolean.parseBoolean(sDelete));

        }
    }

    /**
     * 删除文件
     *  path   文件路径
     * @param callBack
     */
    public void removeFile(String path, JSCallback callBack) {
        // Deletes a single file directly, or a directory with everything under it via
        // deleteDirectory. A missing path gets 10002 with "文件不存在". For a directory, 10001 is sent
        // only when deleteDirectory returns true; a false result sends no callback at all.
        final String pp= PathUtil.getPath(path);
        File file = new File(pp);
        if (!file.exists()) {//判断文件是否存在
            if (callBack != null) {
                callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002","文件不存在", "文件不存在"));
            }
            return;
        }
        if (file.isDirectory()) {
            boolean b = deleteDirectory(pp);
            if (b) {
                if (callBack != null) {
                    callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "删除成功", "删除成功"));
                }
            }
        } else {
            file.delete();

            if (callBack != null) {
                callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "删除成功", "删除成功"));
            }
        }
    }

    /**
     * 获取文件大小
     *  path  文件路径
     * @param callBack
     */
    public void getFileSize(String path, JSCallback callBack) {
        // Sends the byte total as a decimal string in the data field. For example, a directory
        // holding files of 100 and 250 bytes, nested or not, gives "350", and a single file gives
        // its own length.
        final String dd=PathUtil.getPath(path);
        File file = new File(dd);
        if (!file.exists()) {
            if (callBack != null) {
                callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "文件不存在", "文件不存在"));
            }
            return;
        }
        long totalSizeOfFilesInDir = getTotalSizeOfFilesInDir(file);
        if (callBack != null) {
            callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "获取成功", totalSizeOfFilesInDir+""));
        }
    }

    /**
     * 判断文件是否存在
     * @param filePath  文件路径
     * @param callBack
     */
    public void fileExists(String filePath,JSCallback callBack){
        // Replies with data "1" and code 10001 when the resolved path exists, whether it is a file
        // or a directory; otherwise it replies "0" with 10002.
        String ff= PathUtil.getPath(filePath);
        File file = new File(ff);
        if (!file.exists()) {
            if (callBack != null){
                callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "文件不存在", "0"));
            }
            return;
        }
        if (callBack != null) {
            callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "文件存在", "1"));
        }
    }
    /**
     * md5判断文件是否存在
     * @param appId
     * @param version
     * @param hex
     * @param callBack
     */
    public void md5FileIsExist(String appId,String version,String hex,JSCallback callBack){
        // Looks for a cached package whose name comes from the arguments. For appId "a", version
        // "1" and hex "h", the name is md5(md5("a_1") + "_h") plus ".rpk", inside the directory
        // PathUtil resolves for an empty path. If the file exists the reply is "1" with 10001; if
        // not, "0" with 10002.
        String md5Str =appId + "_" + version;
        String fileCachePath = MD5Util.md5(MD5Util.md5(md5Str) + "_" + hex);
        String cacheDir = PathUtil.getPath("");
        File cachefile = new File(cacheDir , fileCachePath +".rpk");
        if (cachefile.exists()) {
            if (callBack != null) {
                callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "文件存在", "1"));
                return;
            }
        }else{
            if (callBack != null) {
                callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "文件不存在", "0"));
            }
        }
    }

    /**
     * 创建文件并写入
     * @param path
     * @param name
     * @param content
     * @param foals
     * @param callBack
     */
    public void createFileforPath(String path,String name,String content, String foals, JSCallback callBack) {
        // foals turns on append mode only when it parses as true; otherwise an existing file is
        // truncated. The name is joined to the resolved directory and must stay inside it, so a
        // name like "../x" fails the check and ends in the 10002 reply. Content is encoded with
        // the platform default charset, and on success the data field carries the file's absolute
        // path.
        String pathaaa=PathUtil.getPath(path);
        File file = new File(pathaaa,name);
        boolean foa = Boolean.parseBoolean(foals);
        try{
            if (!isInsideDirectory(new File(pathaaa), file)) {
                throw new IOException("invalid file name: " + name);
            }
            if(!file.exists()){
                // createNewFile throws IOException when the parent directory does not exist, which
                // lands in the 10002 branch.
                file.createNewFile();
            }
            FileOutputStream fos = null;
            if (foa) {//是否是尾增
                fos = new FileOutputStream(file,true);
            }else {
                fos = new FileOutputStream(file);
            }
            fos.write(content.getBytes());//写入内容
            fos.close();//关闭输出流
            if(callBack!=null){
                callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "保存成功", file.getAbsolutePath()));
            }
        }catch(IOException e){
            e.printStackTrace();
            if(callBack!=null){
                callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "保存失败", "保存失败"));
            }
        }

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the
     * directory's path plus a separator as a prefix. With base "/a/b", "/a/b/c.txt" passes.
     * "/a/bc" fails because it does not start with "/a/b/", and the directory itself fails as
     * well.
     */
    private boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     *  获取文件根目录
     * @param callBack
     */
    public void getRootPath(JSCallback callBack){
        // Replies with code 10001 and, as data, the framework's "jscache/" file path for the
        // application.
        String p= EeuiPathFileUtils.getFilePath(eeui.getApplication(), "jscache/");
        if(callBack!=null){
            callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "保存成功", p));
        }
    }

    /**
     * 获取文件的md5值
     *
     * @param path
     * @param callBack
     */
    public void md5HashForFileWithFullPath(String path,JSCallback callBack) {
        // A missing path is still answered with code 10001, but with empty data, so callers must
        // tell the cases apart by the data. For a directory the hash is null, because getFileMD5
        // accepts only regular files.
        final String pathaa=PathUtil.getPath(path);
        File filePath = new File(pathaa);

        if (!filePath.exists()) {
            if(callBack!=null){
                callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "文件不存在", ""));
            }
            return;
        }
        String file = getFileMD5(filePath);
        if(callBack!=null){
            callBack.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "文件存在", file));
        }
    }
    /**
     * Streams the file through an MD5 digest in 1024-byte chunks and returns the hex string. It
     * returns null for anything that is not a regular file, or when opening, reading or the digest
     * lookup throws.
     */
    public String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * Turns each byte into two lowercase hex digits. Masking with 0xFF maps a negative byte such
     * as -1 to 255, which gives "ff", and a single digit gets a leading zero, so 10 becomes "0a".
     * A 16-byte MD5 digest therefore yields 32 characters. Null or empty input returns null.
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 工具方法
     * @param dir
     * @return
     */
    private long getTotalSizeOfFilesInDir(final File dir) {
        // Recurses depth-first and sums the lengths of regular files. A directory whose listFiles
        // returns null, for example one that cannot be read, adds 0.
        if (dir.isFile()) {
            return dir.length();
        }
        final File[] children = dir.listFiles();
        long total = 0;
        if (children != null) {
            for (final File child : children) {
                total += getTotalSizeOfFilesInDir(child);
            }
        }
        return total;
    }

    /**
     * Returns true only when the path exists as a regular file and File.delete succeeds;
     * directories and missing paths give false.
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                flag = true;
            }
        }
        return flag;
    }
    /**
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        // Deletes children depth-first, since File.delete removes only empty directories, then
        // deletes the directory itself. The first child that fails stops the loop and returns
        // false; what was already deleted stays gone and the rest stays in place. A path that is
        // missing or not a directory returns false with nothing touched.
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
            // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i]
                        .getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前空目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Both write and read storage permissions must be granted to skip the request. If either is
     * missing, both are requested together.
     */
    private boolean requestPermission(int requestCode) {
        boolean granted = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (granted) {
            return false;
        }
        requestPermissions(requestCode, permissions);
        return true;
    }

    /**
     * 请求权限
     *
     * @param requestCode
     * @param permissions
     */
    public void requestPermissions(int requestCode, String[] permissions) {
        // The receiver is registered before the proxy activity starts, so it is listening when the
        // result is broadcast. The outgoing intent carries the same action string as the filter,
        // plus the request code and the permission list. When HydraProxyActivity reports itself
        // running, no activity is started, but the receiver stays registered.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastReceiver = new MyBroadcastReceiver();
        intentFilter = new IntentFilter("hydra.action.permission.result");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        Intent intent = new Intent("hydra.action.permission.result");
        intent.putExtra("extra_request_code", requestCode);
        intent.putExtra("extra_permissions", permissions);
        intent.setClass(context, HydraProxyActivity.class);
        if (!HydraProxyActivity.isRunning()) {
            context.startActivity(intent);
        }
    }

    /**
     * On a grant, resumes the stored unzip and picks the password or plain variant by whether pwd
     * is set. A denial is sent to each of the plain and password callbacks that is set, since both
     * flows use the same request code.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int[] grantResults = intent.getIntArrayExtra("extra_grant_results");
            int requestCode = intent.getIntExtra("extra_request_code", -1);
            // Each request registers its own receiver, which is done once its result comes.
            localBroadcastManager.unregisterReceiver(this);
            if ("hydra.action.permission.result".equals(action)) {
                // Only the first grant result decides the outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode== REQUEST_CODE_UNZIPFILE && pwd != null){
                        unZipFile(pwd, isDelete);
                    } else if (requestCode== REQUEST_CODE_UNZIPFILE){
                        unZipFile( isDelete);
                    }
                } else {
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "没有存储权限", "没有存储权限"));
                    }
                    if (pwdJsCallback != null) {
                        pwdJsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "没有存储权限", "没有存储权限"));
                    }
                }
            }
        }
    }

    /**
     * 解压文件
     */
    private void unZipFile(boolean isDelete) {
        // Normalizes outFilePath through PathUtil, appends "/" and stores it back in the field;
        // the success reply carries this normalized path. A new single-thread executor runs the
        // unzip off the caller's thread. The archive is deleted only when isDelete is set and the
        // unzip returns without an exception. The outer catch covers failures before the task is
        // submitted, such as path resolution.
        try {
            outFilePath=PathUtil.getPath(outFilePath)+"/";
            // Taken now, so a later call cannot change what this unzip uses.
            final String zipFilePath = this.zipFilePath, outFilePath = this.outFilePath;
            final JSCallback jsCallback = this.jsCallback;
            ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
            singleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipUtils.UnZipFolder(zipFilePath, outFilePath);
                        if (isDelete){
                            FileUtils.delete(zipFilePath);
                        }
                        if (jsCallback != null) {
                            Log.i("outFilePath", outFilePath);
                            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "解压成功", outFilePath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("scsc", "run: "+e.toString() );
                        if (jsCallback != null) {
                            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "解压失败", e.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "解压失败", e.toString()));
            }
        }
    }

    //解压密码
    /**
     * 解压文件
     */
    private void unZipFile(String pwd,boolean isDelete) {
        // Mirrors the plain unzip but uses the pwd-prefixed fields. The password arrives as a
        // parameter, so the task keeps the value it was given when submitted.
        try {
            pwdOutFilePath=PathUtil.getPath(pwdOutFilePath)+"/";
            // Taken now, so a later call cannot change what this unzip uses.
            final String pwdZipFilePath = this.pwdZipFilePath, pwdOutFilePath = this.pwdOutFilePath;
            final JSCallback pwdJsCallback = this.pwdJsCallback;
            ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
            singleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipUtils.unZipFolderWithPwd(pwdZipFilePath, pwdOutFilePath,pwd);
                        if (isDelete){
                            FileUtils.delete(pwdZipFilePath);
                        }
                        if (pwdJsCallback != null) {
                            Log.i("outFilePath pwd", pwdOutFilePath);
                            pwdJsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "解压成功", pwdOutFilePath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pwdJsCallback != null) {
                            pwdJsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "解压失败", e.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (pwdJsCallback != null) {
                pwdJsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "解压失败", e.toString()));
            }
        }
    }
    //endregion
}
