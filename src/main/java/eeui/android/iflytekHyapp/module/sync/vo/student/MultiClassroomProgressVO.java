/*
 * Serializable wrapper carrying a list of ClassroomProgressDTO objects. The setter stores the
 * given list itself and the getter returns that same reference, so changes made through either
 * side are shared.
 */
package eeui.android.iflytekHyapp.module.sync.vo.student;

import eeui.android.iflytekHyapp.module.sync.dto.student.ClassroomProgressDTO;

import java.io.Serializable;
import java.util.List;

public class MultiClassroomProgressVO implements Serializable {

    /** 序列号 */
    private static final long serialVersionUID = 1L;

    private List<ClassroomProgressDTO> classroomProgressList;

    public List<ClassroomProgressDTO> getClassroomProgressList() {
        return classroomProgressList;
    }

    public void setClassroomProgressList(List<ClassroomProgressDTO> classroomProgressList) {
        this.classroomProgressList = classroomProgressList;
    }

}
