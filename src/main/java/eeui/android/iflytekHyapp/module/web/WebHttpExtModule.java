package eeui.android.iflytekHyapp.module.web;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import eeui.android.iflytekHyapp.module.web.prewebmodule.HttpWebExtModule;

/**
 * Bridge to the HttpWebExtModule singleton for downloads, uploads, unzip and delete. Every call is
 * posted to the web view's UI thread and answers through the callback.
 */
public class WebHttpExtModule {

    /**
     * 下载文件
     * @param webView ExtendWebView
     * @param url String
     * @param savePath String
     * @param jsCallback JsCallback
     */
    public static void httpFileDownLoad(ExtendWebView webView, String url, String savePath, JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // savePath is passed on unchanged.
                HttpWebExtModule.getInstance().fileDownload(
                        url,
                        savePath,
                        eeui.MCallback(jsCallback),
                        webView.getContext()
                );
            }
        });
    }

    /**
     * 校验md5的文件下载
     * @param webView ExtendWebView
     * @param url String
     * @param PAPER_CODE String
     * @param PAPER_VERSION String
     * @param paperId String
     * @param jsCallback JsCallback
     */
    public static void httpMd5FileDownLoad(ExtendWebView webView, String url, String PAPER_CODE, String PAPER_VERSION, String paperId, JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The paper code, version and id are passed on together with the url. Any md5
                // check happens inside HttpWebExtModule.
                HttpWebExtModule.getInstance().
                        httpMd5FileDownLoad(
                                url,
                                PAPER_CODE,
                                PAPER_VERSION,
                                paperId,
                                eeui.MCallback(jsCallback),
                                webView.getContext());
            }
        });
    }

    /**
     * 文件下载取消
     * @param webView ExtendWebView
     * @param url String
     */
    public static void fileDownloadCancel(ExtendWebView webView,String url) {
        // Cancel is keyed by url, so it must match the url given to the download. No callback is
        // taken.
        webView.post(new Runnable() {
            @Override
            public void run() {
                HttpWebExtModule.getInstance().fileDownloadCancel(url);
            }
        });
    }


    /**
     * 上传文件
     * @param webView WebView
     * @param filePath 资源路径（文件名）
     * @param JS_URL  String
     * @param userId  String
     * @param KEY_BODY  String
     * @param fileCallback  JsCallback
     */
    public static void fileUpload(ExtendWebView webView, String JS_URL,String userId ,String KEY_BODY, String filePath, JsCallback fileCallback) {
        // The parameter order is JS_URL, userId, KEY_BODY, filePath, which differs from the order
        // listed in the doc above.
        webView.post(new Runnable() {
            @Override
            public void run() {
                HttpWebExtModule.getInstance().fileUpload(
                        JS_URL,
                        userId,
                        KEY_BODY,
                        filePath,
                        eeui.MCallback(fileCallback),
                        webView.getContext());
            }
        });
    }


    /**
     * 解压文件
     * @param webView
     * @param sourceFilePath
     * @param destinationFilePath
     * @param jsCallback
     */
    public static void unZipFile(ExtendWebView webView, String sourceFilePath, String destinationFilePath, JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Takes no Context. Both paths are passed on unchanged.
                HttpWebExtModule.getInstance().unZipFile(
                        sourceFilePath,
                        destinationFilePath,
                        eeui.MCallback(jsCallback)
                );
            }
        });
    }

    /**
     * 删除文件
     * @param webView
     * @param PAPER_CODE
     * @param jsCallback
     */
    public static void deleteFile(ExtendWebView webView, String PAPER_CODE, JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Deletion is keyed only by the paper code.
                HttpWebExtModule.getInstance().deleteFile(
                        PAPER_CODE,
                        eeui.MCallback(jsCallback)
                );
            }
        });
    }
}
