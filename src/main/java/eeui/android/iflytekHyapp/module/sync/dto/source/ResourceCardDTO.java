/*
 * Holds one tb_resource_card record as a mutable bean of String columns with plain accessors, on
 * top of whatever BaseResourceDTO supplies. Setters store the given reference unchanged and
 * getters hand it back, so unset columns read as null and no value is checked or normalized. It is
 * Serializable with a fixed version id.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * A row of tb_resource_card.
 */
public class ResourceCardDTO extends BaseResourceDTO implements Serializable {

    /**
     * Keeping this constant lets serialized cards from an earlier build still deserialize while
     * the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Catalog name is copied text, not a key; nothing here ties it to a menu row.
     */
    private String catalogName;
    private String classify;
    private String description;
    private String menuCode;
    private String grade;
    private String name;
    private String term;
    /**
     * As text, "10" sorts before "9" under String.compareTo, so convert before numeric ordering.
     */
    private String sort;
    private String offline;
    /**
     * Timestamps stay as received strings; no parsing or time zone handling happens here.
     */
    private String createTime;
    private String modifyTime;

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
