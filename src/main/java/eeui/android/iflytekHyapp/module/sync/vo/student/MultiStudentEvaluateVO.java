/*
 * Serializable wrapper holding a list of StudentEvaluateDTO objects. The list reference is stored
 * and returned as given, with no copy or null check.
 */
package eeui.android.iflytekHyapp.module.sync.vo.student;

import eeui.android.iflytekHyapp.module.sync.dto.student.StudentEvaluateDTO;

import java.io.Serializable;
import java.util.List;

public class MultiStudentEvaluateVO implements Serializable {

    /** 序列号 */
    private static final long serialVersionUID = 1L;

    private List<StudentEvaluateDTO> studentEvaluateList;

    public List<StudentEvaluateDTO> getStudentEvaluateList() {
        return studentEvaluateList;
    }

    public void setStudentEvaluateList(List<StudentEvaluateDTO> studentEvaluateList) {
        this.studentEvaluateList = studentEvaluateList;
    }
}
