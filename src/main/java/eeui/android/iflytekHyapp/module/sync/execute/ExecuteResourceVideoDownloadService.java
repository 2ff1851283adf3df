/*
 * Makes sure the cover and resource files of each tb_resource_video row are on local storage and
 * records this in the table. download reads the rows and builds a path list for each: coverUrl
 * plus the resourceUrl entries inside the content JSON. It calls fileDownload per path, which
 * starts an asynchronous download for any path not yet on disk. The download column is set to 1
 * either in the same pass, when every file was already present, or later in a download callback
 * that finds every path of the row on disk. Separately, localUrl is set to resourceUrl once a file
 * for resourceUrl exists under the local prefix.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.iflytek.mobilex.utils.StringUtils;

import eeui.android.iflytekHyapp.module.httpext.OkHttpUtils;
import eeui.android.iflytekHyapp.module.sync.constant.Constant;
import eeui.android.iflytekHyapp.module.sync.dto.source.ResourceVideoDTO;
import eeui.android.iflytekHyapp.module.sync.dto.source.VideoResourceDTO;
import eeui.android.iflytekHyapp.module.sync.util.FileUtil;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频资源下载
 *
 */
public class ExecuteResourceVideoDownloadService extends BaseExecuteService<ResourceVideoDTO> {

    /**
     * Has no WHERE clause, so every row is read; whether a row needs work is decided per file by
     * checking disk, and the flag update is skipped when download is already 1.
     */
    public static String FIND_NOT_DOWNLOAD_SQL = " select id,coverUrl,resourceUrl,localUrl,download, content from tb_resource_video ";
    // update localUrl 本地数据化修改
    public static String UPDATE_LOCAL_URL_STATUS_SQL = " update tb_resource_video set localUrl=\'%s\' where id = '%s' ";

    // update download 本地数据化修改
    public static String UPDATE_DOWNLOAD_STATUS_SQL = " update tb_resource_video set download=1 where id = '%s' ";

    /**
     * 1、查询所有未下载数据
     * 2、进行数据下载
     * 2、1 成功、失败，将下载路径和状态保存到本地数据库
     */
    public boolean download(Context context) {

        // 1、查询所有未下载数据
        List<ResourceVideoDTO> notDownloadList = selectSQL(context,FIND_NOT_DOWNLOAD_SQL);
        // An empty table means nothing to download, and the method reports true.
        if (notDownloadList.isEmpty()) {
            return true;
        }

        // 2、进行数据下载
        List<String> allFilePathList;
        for (ResourceVideoDTO target: notDownloadList) {
            Integer downloadStatus = target.getDownload();
            // A fresh list per row, because every download callback started for this row keeps a
            // reference to it and rechecks its paths later.
            allFilePathList = new ArrayList<>();
            // A null cover becomes an empty string, which fileDownload counts as already done.
            allFilePathList.add(StringUtil.nullToEmpty(target.getCoverUrl()));
            allFilePathList.addAll(getResourceUrl(target.getContent()));
            boolean isDownloadSuccess = true;
            // Every path is tried even after one returns false, so all missing files of the row
            // start downloading in this pass; the flag stays true only if each call returned true.
            for (String filePath : allFilePathList) {
                boolean success = fileDownload(context, filePath, target.getId(),downloadStatus,allFilePathList);
                if (!isDownloadSuccess || !success) {
                    isDownloadSuccess = false;
                }
            }
            // 2、1 成功、失败，将下载路径和状态保存到本地数据库
            // 如果多个 文件 下载成功,则修改该数据的下载状态为成功
            if (isDownloadSuccess && !Integer.valueOf(1).equals(downloadStatus)) {
                // Example: cover and two video files already on disk and download 0 or null, so
                // the row is set to 1 here without any network work.
                String updateStatus = String.format(UPDATE_DOWNLOAD_STATUS_SQL,sqlText(target.getId()));
                execOneSQL(context,updateStatus);
            }
            // Separate from the download flag: when the stored localUrl differs from resourceUrl
            // and that file already exists under LOCAL_PREFIX_PATH, localUrl becomes resourceUrl.
            // A file still downloading is not found yet and is picked up on a later run.
            String resourceUrl = StringUtil.nullToEmpty(target.getResourceUrl());
            String localUrl = StringUtil.nullToEmpty(target.getLocalUrl());
            if (!resourceUrl.equals(localUrl)) {
                String localPath = Constant.LOCAL_PREFIX_PATH + resourceUrl;
                boolean fileExists = FileUtil.fileIsExists(localPath);
                if (fileExists) {
                    String updateLocalUrlStatus = String.format(UPDATE_LOCAL_URL_STATUS_SQL, sqlText(resourceUrl), sqlText(target.getId()));
                    execOneSQL(context, updateLocalUrlStatus);
                }
            }
        }

        return true;
    }

    /**
     * 单个文件下载
     */
    private boolean fileDownload(final Context context, String filePath, final String id,final Integer downloadStatus,final List<String> allFilePathList) {
        // Blank paths, such as an empty cover or an empty resourceUrl in content, count as done
        // and start nothing.
        if (StringUtils.isBlank(filePath)) {
            return true;
        }

        // The remote address is a fixed base plus the relative path, and the local file is
        // LOCAL_PREFIX_PATH plus the same path, so the relative path links the two.
        final String remoteUrl = "https://files.example/qm-nllp-svc/" + filePath;
        final String localPath = Constant.LOCAL_PREFIX_PATH + filePath;
        // The return value is this check made before any download: true only for a file already on
        // disk. A download started here returns false, so the caller leaves the flag alone and the
        // callback sets it instead.
        final boolean fileExists = FileUtil.fileIsExists(localPath);

        Log.d( " download remoteUrl = ", remoteUrl);
        Log.d( " download localPath = ", localPath);
        Log.d( " download fileExist = ", String.valueOf(fileExists));

        // 已存在,不需要下载
        if (!fileExists) {
            File file = new File(localPath);
            // Parent folders are created first so the download has a directory to write into;
            // mkdirs builds the whole chain.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // 单个文件下载,remoteUrl 是服务器地址,localPath 是本地地址
            OkHttpUtils.download(remoteUrl, localPath,new OkHttpUtils.ResultCallback(){
                @Override
                public void onSuccess(Object response) {
                    Log.d( " download success ", "id=" + id);
                    //  allFilePathList id对应的多个文件下载
                    boolean isDownloadSuccess = true;
                    // Rechecks every non-blank path of the row on disk instead of trusting this
                    // one success. Example: cover present and two videos missing, so two downloads
                    // start; the first callback finds a video still missing and writes nothing,
                    // the second finds all three and sets download=1.
                    for (String path : allFilePathList) {
                        if (StringUtils.isNotBlank(path)) {
                            String localPath = Constant.LOCAL_PREFIX_PATH + path;
                            boolean fileExists = FileUtil.fileIsExists(localPath);
                            if (!(isDownloadSuccess && fileExists) ) {
                                isDownloadSuccess = false;
                            }
                        }
                    }
                    // 如果多个 文件 下载成功,则修改该数据的下载状态为成功
                    if (isDownloadSuccess && !Integer.valueOf(1).equals(downloadStatus)) {
                        String updateStatus = String.format(UPDATE_DOWNLOAD_STATUS_SQL,sqlText(id));
                        execOneSQL(context,updateStatus);
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    // A failed download is only logged and the row's flag stays as it was.
                    Log.d( " download failure ", e.toString());

                }

                @Override
                public void onProgress(int progress) {
                    Log.d( " download progress ", String.valueOf(progress));
                }
            }, null, "normal");
        }
        return fileExists;
    }

    @Override
    protected Class<ResourceVideoDTO> getEntityClass() {
        return ResourceVideoDTO.class;
    }

    /**
     * Same quoting as in the other services: String.valueOf, then each single quote doubled.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Reads content as a JSON array of VideoResourceDTO and collects each element's resourceUrl,
     * null ones as empty strings. Null or empty content, or content that fails to parse, gives an
     * empty list, so such a row only downloads its cover.
     */
    public List<String> getResourceUrl(String content){
        if (content == null || "".equals(content)) return new ArrayList<>();
        List<String> result = new ArrayList<>();
        try {
            List<VideoResourceDTO> list = JSON.parseArray(content, VideoResourceDTO.class);
            if (list != null && !list.isEmpty()) {
                for (VideoResourceDTO videoResourceDTO : list) {
                    String resourceUrl = StringUtil.nullToEmpty(videoResourceDTO.getResourceUrl());
                    result.add(resourceUrl);
                }
            }
        }catch (Exception e){
            Log.i("getLabelUrl error ",e.toString());
        }
        return result;
    }

}
