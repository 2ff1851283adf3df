/*
 * Holds one tb_resource_menu record as a mutable bean: String columns, plain getters and setters,
 * and the inherited BaseResourceDTO members. Setters keep the given reference and getters return
 * it, null until set, with nothing validated.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * A row of tb_resource_menu.
 */
public class ResourceMenuDTO extends BaseResourceDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String code;
    /**
     * Parent link is a bare string; nothing here checks that it names an existing row or that the
     * links form no cycle.
     */
    private String parentId;
    private String type;
    private String grade;
    private String term;
    /**
     * Compared as text, "10" precedes "9"; parse it when numeric order matters.
     */
    private String sort;
    private String createTime;
    private String modifyTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
