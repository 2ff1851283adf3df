/*
 * Extends BaseResourceDTO with its own columns, each a String with a getter and setter, so one
 * object carries both the shared fields and these.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * A row of tb_resource_ability_lang.
 */
public class ResourceAbilityLangDTO extends BaseResourceDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field added here is text, so values such as grade come back as strings.
     */
    private String menuCode;
    private String grade;
    private String term;
    private String name;
    /**
     * Each Pinyin field is separate from the field beside it; setting one leaves the other
     * unchanged.
     */
    private String namePinyin;
    private String answer;
    private String description;
    /**
     * A String here, unlike the Integer type of DataTypeDTO.
     */
    private String type;
    private String item;
    private String itemPinyin;
    private String stem;
    private String stemPinyin;
    /**
     * Text rather than a number: compared as Strings, "10" comes before "2".
     */
    private String sort;
    /**
     * Also text rather than a boolean; no values are checked.
     */
    private String offline;
    /**
     * These timestamps belong to this class, since BaseResourceDTO has no time fields.
     */
    private String createTime;
    private String modifyTime;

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

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItemPinyin() {
        return itemPinyin;
    }

    public void setItemPinyin(String itemPinyin) {
        this.itemPinyin = itemPinyin;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public String getStemPinyin() {
        return stemPinyin;
    }

    public void setStemPinyin(String stemPinyin) {
        this.stemPinyin = stemPinyin;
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
