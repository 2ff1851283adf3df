/*
 * Builds the log/saveBatch request: inherited token and clientType plus a school id and the log
 * rows, all mutable and unchecked.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import eeui.android.iflytekHyapp.module.sync.dto.source.TokenDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Request of log/saveBatch.
 */
public class MultiLogDTO extends TokenDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schoolId;
    /**
     * The setter keeps the caller's list itself, so edits to that list after setting change what
     * this request holds; null and empty lists are accepted.
     */
    private List<LogDTO> logDTOList;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public List<LogDTO> getLogDTOList() {
        return logDTOList;
    }

    public void setLogDTOList(List<LogDTO> logDTOList) {
        this.logDTOList = logDTOList;
    }
}
