/*
 * Request body for submitting likes for several students in one call. It inherits the token fields
 * from TokenDTO and adds a school id and a list of per-student entries, all stored exactly as set.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import eeui.android.iflytekHyapp.module.sync.dto.source.TokenDTO;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 多学生点赞信息请求参数DTO
 */
public class MultiStudentStarDTO extends TokenDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schoolId;

    /**
     * The setter stores the caller's list reference directly. A null or empty list is kept as is.
     */
    private List<StudentStarDTO> studentStarList;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public List<StudentStarDTO> getStudentStarList() {
        return studentStarList;
    }

    public void setStudentStarList(List<StudentStarDTO> studentStarList) {
        this.studentStarList = studentStarList;
    }
}
