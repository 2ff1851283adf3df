/*
 * Serializable request bean on top of TokenDTO, with two fields and their accessors.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * Request of getDataByType: the data type and the newest modifyTime held locally.
 */
public class DataTypeDTO extends TokenDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so an unset type is null rather than 0.
     */
    private Integer type;
    /**
     * Held as text; nothing here parses it or checks its format.
     */
    private String maxModifyTime;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getMaxModifyTime() {
        return maxModifyTime;
    }

    public void setMaxModifyTime(String maxModifyTime) {
        this.maxModifyTime = maxModifyTime;
    }
}
