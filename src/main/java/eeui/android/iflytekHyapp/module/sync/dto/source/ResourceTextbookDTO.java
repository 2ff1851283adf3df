/*
 * Holds one tb_resource_textbook record as a mutable, Serializable bean. Unlike the menu, card and
 * ability classes it extends nothing and declares its own id. Each column is a String stored and
 * returned by reference through a plain getter and setter, so any column never set reads as null
 * and no accessor checks, trims or converts its value.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * A row of tb_resource_textbook.
 */
public class ResourceTextbookDTO implements Serializable {

    /**
     * Fixed so that serialized textbook rows from an earlier build still load while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Declared here because this class has no BaseResourceDTO parent to inherit one from.
     */
    private String id;
    private String name;
    private String namePinyin;
    /**
     * Content and its pinyin are separate fields; setting one never updates the other, so a caller
     * changing the text must set both to keep them matching.
     */
    private String content;
    private String contentPinyin;
    private String catalogName;
    /**
     * Page is held as text; Integer.parseInt on a non-numeric value would throw
     * NumberFormatException, so check before treating it as a number.
     */
    private String catalogPage;
    private String unitName;
    /**
     * Both URLs are stored as given; nothing here checks that they are well formed or reachable.
     */
    private String coverUrl;
    private String resourceUrl;
    private String menuCode;
    private String grade;
    private String term;
    /**
     * Text ordering puts "10" before "9", so parse before sorting numerically.
     */
    private String sort;
    private String offline;
    /**
     * Creation and modification times are raw strings, unparsed and unchecked here.
     */
    private String createTime;
    private String modifyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentPinyin() {
        return contentPinyin;
    }

    public void setContentPinyin(String contentPinyin) {
        this.contentPinyin = contentPinyin;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogPage() {
        return catalogPage;
    }

    public void setCatalogPage(String catalogPage) {
        this.catalogPage = catalogPage;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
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

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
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
