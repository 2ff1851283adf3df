/*
 * Starts resource downloads for six local tables in fixed order through the base class's
 * downloadByTable, then calls ExecuteResourceVideoDownloadService for video. It ignores options
 * and always returns true.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;

import eeui.android.iflytekHyapp.module.sync.IExecuteService;

public class ExecuteResourceDownloadService extends BaseDownloadService
        implements IExecuteService {

    @Override
    public boolean execute(Context context, final String options) {

        downloadByTable(context, "tb_resource_card");
        downloadByTable(context, "tb_resource_ability_realize");
        downloadByTable(context, "tb_resource_ability_lang");
        downloadByTable(context, "tb_student_paper_question");
        downloadByTable(context, "tb_resource_menu");
        downloadByTable(context, "tb_student");

        ExecuteResourceVideoDownloadService video = new ExecuteResourceVideoDownloadService();
        video.download(context);

        return true;
    }

}
