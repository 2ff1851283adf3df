/*
 * Groups three FileBaseTokenVO values named upload, prepare and md5 tokens. Plain accessors read
 * and replace them with no checks, so any of them stays null until it is set.
 */
package eeui.android.iflytekHyapp.module.sync.vo.fileToken;

public class FileReturnTokenVO {
    private FileBaseTokenVO uploadToken;

    private FileBaseTokenVO prepareToken;

    private FileBaseTokenVO md5Token;

    public FileBaseTokenVO getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(FileBaseTokenVO uploadToken) {
        this.uploadToken = uploadToken;
    }

    public FileBaseTokenVO getPrepareToken() {
        return prepareToken;
    }

    public void setPrepareToken(FileBaseTokenVO prepareToken) {
        this.prepareToken = prepareToken;
    }

    public FileBaseTokenVO getMd5Token() {
        return md5Token;
    }

    public void setMd5Token(FileBaseTokenVO md5Token) {
        this.md5Token = md5Token;
    }

}
