/*
 * Holds one tb_setting record as a mutable Serializable bean of String columns with plain
 * accessors. The value column is text whatever type the row names, so callers must convert it
 * themselves; no accessor validates or copies.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * A row of tb_setting.
 */
public class SettingDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String code;
    /**
     * Stored as text regardless of type; for example a numeric setting still needs
     * Integer.parseInt or similar, which throws NumberFormatException on non-numeric text.
     */
    private String value;
    private String type;
    /**
     * Compared as strings, "1.10" sorts before "1.9", so compare version parts numerically when
     * order matters.
     */
    private String version;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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
