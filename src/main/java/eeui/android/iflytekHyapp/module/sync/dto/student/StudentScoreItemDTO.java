/*
 * Carries one answered question of a student's paper: links to the score, question and paper; the
 * same teacher, student, school, class, grade and term fields the score has; the answer text, a
 * numeric type, its score, domain, batch and timestamps. Every field except type is a String, and
 * the accessors store and return values with no checks.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import java.io.Serializable;

/**
 * A row of tb_student_score_item; answer is JSON holding the userAns files.
 */
public class StudentScoreItemDTO implements Serializable {

    /**
     * Kept at 1 so earlier serialized items still deserialize; changing it makes Java
     * serialization reject them.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * scoreId and questionId hold other rows' ids as text; no check here ties them to existing
     * records.
     */
    private String scoreId;
    private String questionId;
    private String paperId;
    private String grade;
    private String term;
    private String teacherId;
    private String teacherName;
    private String studentId;
    private String studentName;
    private String schoolId;
    private String classId;
    /**
     * Stored as raw text: nothing here parses or validates the JSON, so malformed content goes in
     * and comes out unchanged.
     */
    private String answer;
    /**
     * type is the only boxed Integer field; it is null until set, and unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer type;
    /**
     * score is text; a caller adding item scores must parse each one and handle null.
     */
    private String score;
    private String domain;
    private String createTime;
    private String modifyTime;
    private String batchId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScoreId() {
        return scoreId;
    }

    public void setScoreId(String scoreId) {
        this.scoreId = scoreId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
