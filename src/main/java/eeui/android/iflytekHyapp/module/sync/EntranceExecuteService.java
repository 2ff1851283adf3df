/*
 * Runs a full sync pass by handing the same context and url to each sync service in a fixed order,
 * then, after a pause, to four more services. The services are called one after another on the
 * caller's thread, and their boolean results are dropped. An exception from any service ends the
 * pass at that point, so the services after it in the list do not run.
 */
package eeui.android.iflytekHyapp.module.sync;

import android.content.Context;

import eeui.android.iflytekHyapp.module.sync.execute.ExecuteClassroomProgressDownLoadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteClassroomProgressUploadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteEvaluateService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteLogUploadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteMessageService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteResourceAbilityLangService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteResourceAbilityRealizeService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteResourceCardService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteResourceDownloadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteResourceMenuService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteResourceTextbookDownloadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteResourceTextbookService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteResourceVideoService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentEvaluateDownLoadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentEvaluateUploadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentPaperQuestionService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentPaperService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentPhotoUploadFileService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentPhotoUploadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentScoreDownloadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentScoreUploadFileService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentScoreUploadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentStarDownLoadService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentStarUploadFileService;
import eeui.android.iflytekHyapp.module.sync.execute.ExecuteStudentStarUploadService;

// 统一调用方法
public class EntranceExecuteService implements IExecuteService {

    /**
     * Always returns true, whatever the services return, so callers cannot learn from it whether
     * any sync step worked.
     */
    @Override
    public boolean execute(Context mContext, String url) {
        // A new instance is made for each service on every pass, so no instance state is kept
        // between passes.
        new ExecuteEvaluateService().execute(mContext, url);
        new ExecuteMessageService().execute(mContext, url);
        new ExecuteResourceAbilityLangService().execute(mContext, url);
        new ExecuteResourceAbilityRealizeService().execute(mContext, url);
        new ExecuteResourceCardService().execute(mContext, url);
        new ExecuteResourceTextbookService().execute(mContext, url);
        new ExecuteResourceTextbookDownloadService().execute(mContext, url);
        new ExecuteResourceVideoService().execute(mContext, url);
        // Calls run in list order, so for stars, evaluations and classroom progress the upload
        // call is made before the matching download call.
        new ExecuteStudentStarUploadService().execute(mContext, url);
        new ExecuteStudentStarDownLoadService().execute(mContext, url);
        new ExecuteStudentEvaluateUploadService().execute(mContext, url);
        new ExecuteStudentEvaluateDownLoadService().execute(mContext, url);
        new ExecuteClassroomProgressUploadService().execute(mContext, url);
        new ExecuteClassroomProgressDownLoadService().execute(mContext, url);
        new ExecuteLogUploadService().execute(mContext, url);
        new ExecuteStudentPaperService().execute(mContext, url);
        new ExecuteStudentPaperQuestionService().execute(mContext, url);
        new ExecuteStudentScoreUploadService().execute(mContext, url);
        new ExecuteStudentScoreDownloadService().execute(mContext, url);
        new ExecuteResourceMenuService().execute(mContext, url);
        new ExecuteStudentPhotoUploadService().execute(mContext, url);

        // The sleep blocks the calling thread for 5000 ms, so execute must not be called on the UI
        // thread, or the app freezes for at least five seconds.
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ignore) {

        }
        // These four run only after every call above has returned and the wait has ended; an
        // interrupt ends the wait early and is swallowed, which leaves the thread's interrupt flag
        // cleared, and these four still run.
        new ExecuteResourceDownloadService().execute(mContext, url);
        new ExecuteStudentStarUploadFileService().execute(mContext, url);
        new ExecuteStudentScoreUploadFileService().execute(mContext, url);
        new ExecuteStudentPhotoUploadFileService().execute(mContext, url);
        return true;
    }
}
