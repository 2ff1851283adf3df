/*
 * Holds one tb_resource_video record as a mutable, Serializable bean. Most columns are Strings;
 * download alone is an Integer, so it can be null as well as any int. Accessors store and return
 * references unchanged, with no validation, and content is kept only as text, never parsed here.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * A row of tb_resource_video; content is a JSON array of VideoResourceDTO.
 */
public class ResourceVideoDTO implements Serializable {

    /**
     * Kept fixed so serialized video rows from an earlier build still deserialize while fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String grade;
    private String term;
    private String code;
    private String name;
    private String description;
    private String coverUrl;
    /**
     * Remote and local locations are separate fields; setting one never changes the other, so
     * nothing here keeps them pointing at the same file.
     */
    private String resourceUrl;
    private String localUrl;
    /**
     * As text, "10" sorts before "9"; parse before numeric ordering.
     */
    private String sort;
    private String menuCode;
    private String type;
    private String offline;
    /**
     * Stored as an opaque string; malformed JSON is only detected by whatever code later decodes
     * it.
     */
    private String content;
    /**
     * Boxed Integer: it may be null, and unboxing a null value to int throws NullPointerException,
     * so check it before numeric use.
     */
    private Integer download;
    private String createTime;
    private String modifyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the boxed value as is, including null when never set.
     */
    public Integer getDownload() {
        return download;
    }

    public void setDownload(Integer download) {
        this.download = download;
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
