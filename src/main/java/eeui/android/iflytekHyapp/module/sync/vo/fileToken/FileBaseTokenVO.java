/*
 * Holds five Strings describing an upload grant: a target URL, an app key, an expiry, a file path
 * and a token, each with a plain getter and setter.
 */
package eeui.android.iflytekHyapp.module.sync.vo.fileToken;

import java.io.Serializable;

/**
 * A storage upload token: where to upload, with which key and token, to which path, until when.
 */
public class FileBaseTokenVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String appKey;
    /**
     * expires is text whose format and unit this class doesn't define; a caller deciding whether
     * the token is still valid must parse it itself.
     */
    private String expires;
    private String filePath;
    private String token;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
