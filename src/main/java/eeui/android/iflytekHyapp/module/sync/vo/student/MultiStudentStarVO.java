/*
 * Serializable wrapper around a list of StudentStarDTO objects. The accessors keep and hand back
 * the same list reference that was passed in.
 */
package eeui.android.iflytekHyapp.module.sync.vo.student;

import eeui.android.iflytekHyapp.module.sync.dto.student.StudentStarDTO;

import java.io.Serializable;
import java.util.List;

public class MultiStudentStarVO implements Serializable {

    /** 序列号 */
    private static final long serialVersionUID = 1L;

    private List<StudentStarDTO> studentStarList;

    public List<StudentStarDTO> getStudentStarList() {
        return studentStarList;
    }

    public void setStudentStarList(List<StudentStarDTO> studentStarList) {
        this.studentStarList = studentStarList;
    }
}
