/*
 * Serializable bean that holds every column as a String, with a getter and setter for each field.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * A row of tb_message.
 */
public class MessageDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fields stay null until set.
     */
    private String id;
    private String title;
    private String description;
    /**
     * status is text, and no set of allowed values is checked here.
     */
    private String status;
    /**
     * Timestamps are held as given, with no parsing here.
     */
    private String createTime;
    private String modifyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
