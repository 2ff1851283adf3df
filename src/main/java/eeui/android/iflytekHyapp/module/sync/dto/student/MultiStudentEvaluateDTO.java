/*
 * Request body for submitting evaluations of several students in one call. It inherits the token
 * fields from TokenDTO and adds a school id and a list of per-student entries, all stored exactly
 * as set.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import eeui.android.iflytekHyapp.module.sync.dto.source.TokenDTO;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 多学生评价信息请求参数DTO
 */
public class MultiStudentEvaluateDTO extends TokenDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String schoolId;

	/**
	 * The setter stores the caller's list reference directly. A null or empty list is kept as is.
	 */
	private List<StudentEvaluateDTO> studentEvaluateList;

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public List<StudentEvaluateDTO> getStudentEvaluateList() {
		return studentEvaluateList;
	}

	public void setStudentEvaluateList(List<StudentEvaluateDTO> studentEvaluateList) {
		this.studentEvaluateList = studentEvaluateList;
	}
}
