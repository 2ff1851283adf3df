/*
 * Builds a Serializable request that adds school id, batch id and batch size to the token and
 * clientType inherited from TokenDTO. Fields are plain mutable values with no defaults or checks.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import eeui.android.iflytekHyapp.module.sync.dto.source.TokenDTO;

import java.io.Serializable;

/**
 * Request of listByBatchId: the records after batchId, batchNumber at a time.
 */
public class BatchQueryDTO extends TokenDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schoolId;
    private String batchId;
    /**
     * Boxed Integer, null until set; unboxing null to int throws NullPointerException, and zero or
     * negative sizes are not rejected here.
     */
    private Integer batchNumber;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public Integer getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(Integer batchNumber) {
        this.batchNumber = batchNumber;
    }
}
