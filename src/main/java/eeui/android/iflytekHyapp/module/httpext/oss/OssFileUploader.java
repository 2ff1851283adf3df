package eeui.android.iflytekHyapp.module.httpext.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

/**
 * Puts a local file into an OSS bucket through the Aliyun OSS SDK, reporting progress and the
 * object's URL.
 */
public class OssFileUploader {

    public interface OnOssFileUploaderListener {
        void onUploadSuccess(String url);

        void onUploadProgress(int progress);

        void onUploadFailed();
    }

    private final OnOssFileUploaderListener listener;

    public OssFileUploader(OnOssFileUploaderListener listener) {
        this.listener = listener;
    }

    /**
     * Puts fileUrl (a path, or a name in localDir) as object destUrl; the URL answered is
     * urlPrefix + destUrl. False when there is no such file, so nothing starts.
     */
    public boolean uploadFile(Context context, String fileUrl, final String destUrl, String endpoint, String bucket,
                              String accessKey, String accessSecret, final String urlPrefix, String localDir) {
        File file = new File(fileUrl).isAbsolute() || localDir == null ? new File(fileUrl) : new File(localDir, fileUrl);
        if (!file.isFile()) {
            return false;
        }
        OSSClient client = new OSSClient(context.getApplicationContext(), endpoint,
                new OSSPlainTextAKSKCredentialProvider(accessKey, accessSecret));
        PutObjectRequest request = new PutObjectRequest(bucket, destUrl, file.getPath());
        request.setProgressCallback((putRequest, currentSize, totalSize) ->
                listener.onUploadProgress((int) (currentSize * 100 / Math.max(totalSize, 1))));
        client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putRequest, PutObjectResult result) {
                listener.onUploadSuccess(urlPrefix + destUrl);
            }

            @Override
            public void onFailure(PutObjectRequest putRequest, ClientException clientException, ServiceException serviceException) {
                listener.onUploadFailed();
            }
        });
        return true;
    }
}
