/*
 * Serializable bean that adds four file fields, each with a getter and setter, to what it inherits
 * from TokenDTO.
 */
package eeui.android.iflytekHyapp.module.sync.dto.base;

import eeui.android.iflytekHyapp.module.sync.dto.source.TokenDTO;

import java.io.Serializable;

/**
 * Request of getCyStorageUploadToken: whose file, its name and extension, and its upload type.
 */
public class GetFileTokenDTO extends TokenDTO implements Serializable {

    /**
     * A fixed id, so Java serialization does not derive one from the shape of the class.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String fileName;
    /**
     * Held apart from fileName; nothing here joins or checks the two.
     */
    private String fileExt;
    private String uploadType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}
