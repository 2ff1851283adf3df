/*
 * Finds the resource files referenced by rows of a local table, downloads any missing ones into
 * the local prefix path, and marks rows with download=1 once all of their files are on disk.
 * downloadByTable picks a column set by table name and loads the rows through selectSQL. For each
 * row it collects the cover, resource and audio paths, plus paths parsed from the JSON content
 * column for two tables, and passes each path to fileDownload. A row is marked at once when every
 * file already existed, or later in a download callback once every listed file exists.
 * downloadTeacherPhoto reuses fileDownload for the cached user's photo without updating any table.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.iflytek.logcatView.LogUtils;
import com.iflytek.mobilex.utils.StringUtils;

import eeui.android.iflytekHyapp.module.httpext.OkHttpUtils;
import eeui.android.iflytekHyapp.module.sync.constant.Constant;
import eeui.android.iflytekHyapp.module.sync.dto.source.BaseResourceDTO;
import eeui.android.iflytekHyapp.module.sync.dto.source.QuestionUrlDTO;
import eeui.android.iflytekHyapp.module.sync.dto.source.RealizeLabelDTO;
import eeui.android.iflytekHyapp.module.sync.dto.source.paper.OptionDTO;
import eeui.android.iflytekHyapp.module.sync.dto.source.paper.QuestionDTO;
import eeui.android.iflytekHyapp.module.sync.util.FileUtil;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description 基础下载服务
 */
public class BaseDownloadService extends BaseExecuteService<BaseResourceDTO> {

    /**
     * Selects every row, not only undownloaded ones; the download value read back decides whether
     * the status update is skipped. The table name is filled in by String.format.
     */
    public static String FIND_NOT_DOWNLOAD_SQL = " select id,coverUrl,resourceUrl,download from '%s' ";

    /**
     * userPhoto is aliased to coverUrl so the photo path lands in the cover field and downloads
     * like a cover.
     */
    public static String FIND_NOT_DOWNLOAD_SQL_FOR_HEAD_PHOTO = "select id , userPhoto as coverUrl, download from '%s'";

    /**
     * The content column holds the JSON label list that getLabelUrl reads.
     */
    public static String FIND_NOT_DOWNLOAD_SQL_FOR_REALIZE = " select id,coverUrl,resourceUrl,download,content from '%s' ";

    /**
     * The content column holds the JSON that getQuestionUrl reads.
     */
    public static String FIND_NOT_DOWNLOAD_SQL_FOR_PAPER = "select id,coverUrl,audioUrl , resourceUrl,download,content from '%s'";

    public static String FIND_NOT_DOWNLOAD_SQL_FOR_MENU = "select id,coverUrl,download from '%s'";

    /**
     * The table name and id are both spliced into quoted text by String.format, which is why ids
     * go through escapeSqlValue first.
     */
    public static String UPDATE_DOWNLOAD_STATUS_SQL = " update '%s' set download=1 where id = '%s' ";

    @Override
    protected Class<BaseResourceDTO> getEntityClass() {
        return BaseResourceDTO.class;
    }

    /**
     * Doubles each single quote so the value stays inside its quoted literal; for example, o'k
     * becomes o''k. null stays null, and String.format then writes the text null.
     */
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * tableName must be non-null because it is compared with equals. The method returns true
     * whatever happens to the downloads.
     */
    public boolean downloadByTable(final Context context, final String tableName) {
        String sql = null;
        if (tableName.equals("tb_resource_ability_realize")) {
            sql = FIND_NOT_DOWNLOAD_SQL_FOR_REALIZE;
        } else if (tableName.equals("tb_student_paper_question")) {
            sql = FIND_NOT_DOWNLOAD_SQL_FOR_PAPER;
        } else if (tableName.equals("tb_resource_menu")) {
            sql = FIND_NOT_DOWNLOAD_SQL_FOR_MENU;
        } else if (tableName.equals("tb_student") || tableName.equals("tb_user")) {
            sql = FIND_NOT_DOWNLOAD_SQL_FOR_HEAD_PHOTO;
        } else {
            sql = FIND_NOT_DOWNLOAD_SQL;
        }

        List<BaseResourceDTO> list = this.selectSQL(context, String.format(sql, tableName));
        if (list.isEmpty()) {
            //什么都不需要操作
        } else {
            for (BaseResourceDTO entity : list) {
                final Integer download = entity.getDownload();
                List<String> allFilePathList = new ArrayList<>();
                // Null paths become empty strings, and fileDownload counts blank paths as present.
                // Example: cover a.png exists locally and resource and audio are null, so the list
                // is [a.png, "", ""]; all three calls return true, and the row is marked here
                // unless download is already 1.
                allFilePathList.add(StringUtil.nullToEmpty(entity.getCoverUrl()));
                allFilePathList.add(StringUtil.nullToEmpty(entity.getResourceUrl()));
                allFilePathList.add(StringUtil.nullToEmpty(entity.getAudioUrl()));
                if (tableName.equals("tb_resource_ability_realize")) {
                    allFilePathList.addAll(getLabelUrl(entity.getContent()));
                }
                if (tableName.equals("tb_student_paper_question")) {
                    allFilePathList.addAll(getQuestionUrl(entity.getContent()));
                }
                boolean result = true;
                // Every path is tried even after one returns false, so all missing downloads start
                // in one pass. result stays true only when each file already existed.
                for (String filePath : allFilePathList) {
                    boolean rv = fileDownload(context, filePath, tableName, entity.getId(), download, allFilePathList);
                    result = result && rv;
                }
                LogUtils.d(" allFilePathList ", JSON.toJSONString(allFilePathList));
                // Rows already at 1 are skipped. Rows with a download just started are left for
                // the callback in fileDownload to mark.
                if (!result || Integer.valueOf(1).equals(download)) {
                    //不需要处理
                } else {
                    //修改文件下载的表达式
                    String updateSql = String.format(UPDATE_DOWNLOAD_STATUS_SQL, tableName, escapeSqlValue(entity.getId()));
                    this.execOneSQL(context, updateSql);
                }
            }
        }
        return true;
    }

    /**
     * 下载头像
     *
     * @param context
     */
    public void downloadTeacherPhoto(final Context context) {
        //用户信息
        String cache = getUser(context);
        if (cache == null) return;
        JSONObject userObject = JSONObject.parseObject(cache);
        String userPhoto = userObject.getString("userPhoto");
        // A null tableName makes the success callback return early, so the teacher photo never
        // updates a table.
        fileDownload(context, userPhoto, null, null, null, null);
    }

    /**
     * 资源文件下载
     *
     * @param filePath        相对路径
     * @param allFilePathList 所有资源文件的相对路径
     */
    private boolean fileDownload(final Context context, String filePath, final String tableName,
                                 final String id, final Integer download, final List<String> allFilePathList) {
        // A blank path counts as present so it does not hold back the row's mark.
        if (StringUtils.isBlank(filePath)) return true;
        //资源下载地址
        String url = null;
        // Stored student photo paths may already start with the local prefix; stripping it gives
        // the relative path used for both the remote address and the local file.
        if ("tb_student".equals(tableName)) {
            filePath = filePath.replace(Constant.LOCAL_PREFIX_PATH, "");
        }
        url = "https://download.example/qm-nllp-svc/" + filePath;
        //本地存储地址
        String localPath = Constant.LOCAL_PREFIX_PATH + filePath;
        //判断文件是否存在，不存在则开始下载
        boolean exist = FileUtil.fileIsExists(localPath);

        LogUtils.d(" download remoteUrl = ", url);
        LogUtils.d(" download localPath = ", localPath);
        LogUtils.d(" download fileExist = ", String.valueOf(exist));

        if (!exist) {
            //如果父级目录不存在，则需要先创建父级目录
            File targetFile = new File(localPath);
            // Missing parent folders are created before the download writes to localPath.
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            //下载
            OkHttpUtils.download(url, localPath, new OkHttpUtils.ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (tableName == null) return;
                    LogUtils.d(" download success ", "tableName=" + tableName + ", id=" + id);
                    // Every non-blank path of the row is checked on disk again, so only the
                    // download that completes the set marks the row. Example: cover and resource
                    // both missing; the first success still sees one file absent and does nothing,
                    // and the second marks the row.
                    boolean allExist = true;
                    for (String f : allFilePathList) {
                        if (StringUtils.isNotBlank(f)) {
                            boolean e = FileUtil.fileIsExists(Constant.LOCAL_PREFIX_PATH + f);
                            allExist = allExist && e;
                        }
                    }
                    if (!allExist || Integer.valueOf(1).equals(download)) {
                        //还有文件没有下载成功 或者 已下载
                    } else {
                        //修改文件下载的表达式
                        String updateSql = String.format(UPDATE_DOWNLOAD_STATUS_SQL, tableName, escapeSqlValue(id));
                        execOneSQL(context, updateSql);
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    LogUtils.d(" download failure ", exception.toString());
                }

                @Override
                public void onProgress(int total) {
                    LogUtils.d(" download progress ", String.valueOf(total));
                }
            }, null, "normal");
        }
        // The return value says whether the file existed before this call, not whether the
        // download just started will succeed. This is what makes downloadByTable leave the mark to
        // the callback.
        return exist;
    }

    /**
     * 实现力标签  获取标签URL
     *
     * @param contentJson
     */
    public List<String> getLabelUrl(String contentJson) {
        // A parse failure is logged and returns whatever was collected so far, so bad content does
        // not stop the row's other downloads.
        List<String> labelUrlList = new ArrayList<>();
        try {
            List<RealizeLabelDTO> labelList = JSON.parseObject(contentJson, new TypeReference<List<RealizeLabelDTO>>() {
            });
            if (labelList != null && !labelList.isEmpty()) {
                for (RealizeLabelDTO item : labelList) {
                    labelUrlList.add(StringUtil.nullToEmpty(item.getLabel()));
                }
            }
        } catch (Exception e) {
            LogUtils.i("getLabelUrl error ", e.toString());
        }
        return labelUrlList;
    }

    /**
     * 获取题库下资源
     *
     * @param contentJson
     * @return
     */
    private List<String> getQuestionUrl(String contentJson) {
        List<String> questionUrlList = new ArrayList<>();
        try {
            QuestionUrlDTO questionUrlDTO = JSON.parseObject(contentJson, QuestionUrlDTO.class);
            // Content may hold questions without options, or options without questions.
            List<OptionDTO> optionList = questionUrlDTO.getOptions();
            // Either list may be null; an empty list takes its place so the other list is still
            // read.
            for (OptionDTO o : optionList != null ? optionList : Collections.<OptionDTO>emptyList()) {
                questionUrlList.add(StringUtil.nullToEmpty(o.getCoverUrl()));
                questionUrlList.add(StringUtil.nullToEmpty(o.getResourceUrl()));
            }
            List<QuestionDTO> questionList = questionUrlDTO.getQuestions();
            for (QuestionDTO q : questionList != null ? questionList : Collections.<QuestionDTO>emptyList()) {
                questionUrlList.add(StringUtil.nullToEmpty(q.getResourceUrl()));
                questionUrlList.add(StringUtil.nullToEmpty(q.getCoverUrl()));
            }
        } catch (Exception e) {
            LogUtils.i("getQuestionUrl error ", e.toString());
        }
        return questionUrlList;
    }
}
