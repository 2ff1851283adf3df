/*
 * Builds the studentScore/saveBatch request from the inherited token and clientType, a school id
 * and the score list, with no validation.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import eeui.android.iflytekHyapp.module.sync.dto.source.TokenDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Request of studentScore/saveBatch.
 */
public class SaveStudentScoreDTO extends TokenDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schoolId;
    /**
     * Kept by reference: later edits to the list passed in appear here, and a null or empty list
     * is stored as is.
     */
    private List<StudentScoreDTO> studentScores;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public List<StudentScoreDTO> getStudentScores() {
        return studentScores;
    }

    public void setStudentScores(List<StudentScoreDTO> studentScores) {
        this.studentScores = studentScores;
    }
}
