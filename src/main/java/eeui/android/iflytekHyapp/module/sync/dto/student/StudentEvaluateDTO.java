/*
 * Holds one tb_student_evaluate record as a mutable, Serializable bean of String columns. Each
 * setter stores the reference it gets and each getter returns it, so any column never set reads as
 * null. Nothing here ties ids to names or checks the rating's range.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import java.io.Serializable;

/**
 * A row of tb_student_evaluate.
 */
public class StudentEvaluateDTO implements Serializable {

    /**
     * Fixed so serialized evaluation rows stay readable across builds while fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Batch id is text; comparing ids as strings is lexicographic, so "10" precedes "9".
     */
    private String batchId;
    private String deviceNo;
    private String schoolId;
    private String classId;
    private String grade;
    private String term;
    /**
     * Teacher id and name are separate fields; setting one never updates the other.
     */
    private String teacherId;
    private String teacherName;
    /**
     * Student id and name are likewise independent, so a caller renaming a student must update
     * every stored copy itself.
     */
    private String studentId;
    private String studentName;
    private String domain;
    private String evaluateId;
    /**
     * Rating is held as text with no range check; Integer.parseInt throws NumberFormatException on
     * non-numeric input, and text comparison puts "10" before "9".
     */
    private String star;
    /**
     * Comment is free text, possibly null or empty; nothing here limits its length.
     */
    private String comment;
    /**
     * Both timestamps are raw strings, never parsed or validated here.
     */
    private String createTime;
    private String modifyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getEvaluateId() {
        return evaluateId;
    }

    public void setEvaluateId(String evaluateId) {
        this.evaluateId = evaluateId;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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
}
