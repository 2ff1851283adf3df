/*
 * Holds one tb_resource_textbook_download record, a mutable Serializable bean of String columns
 * with plain accessors. Each setter stores the reference it receives and each getter returns it,
 * null if never set; no field is validated or derived from another.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * A row of tb_resource_textbook_download.
 */
public class ResourceTextbookDownloadDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Both URLs are kept verbatim; nothing here checks their form or that they match any textbook
     * row's URLs.
     */
    private String coverUrl;
    private String resourceUrl;
    private String menuCode;
    private String grade;
    private String term;
    /**
     * Timestamps are stored as the raw strings received.
     */
    private String createTime;
    private String modifyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
