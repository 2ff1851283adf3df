/*
 * Builds the classroomProgress/saveBatch request body: the inherited token and clientType, a
 * school id, and the list of progress rows. Fields are mutable and unchecked.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import eeui.android.iflytekHyapp.module.sync.dto.source.TokenDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Request of classroomProgress/saveBatch.
 */
public class MultiClassroomProgressDTO extends TokenDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schoolId;
    /**
     * Stored by reference, so later changes to the caller's list show up in this request; each row
     * also has its own schoolId, which nothing here keeps equal to the outer one.
     */
    private List<ClassroomProgressDTO> classroomProgressList;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public List<ClassroomProgressDTO> getClassroomProgressList() {
        return classroomProgressList;
    }

    public void setClassroomProgressList(List<ClassroomProgressDTO> classroomProgressList) {
        this.classroomProgressList = classroomProgressList;
    }
}
