/*
 * Serializable bean that holds every column as a String, with a getter and setter for each field.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * A row of tb_evaluate.
 */
public class EvaluateDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields start as null, so an unset column reads as null, never as an empty string.
     */
    private String id;
    private String name;
    private String domain;
    /**
     * sort and star are text, not numbers: compared as Strings, "10" comes before "9".
     */
    private String sort;
    private String star;
    private String type;
    /**
     * Both timestamps are kept as text with no parsing or time zone handling here.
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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
