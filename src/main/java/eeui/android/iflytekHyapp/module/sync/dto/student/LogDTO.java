/*
 * Holds one tb_log record as a mutable Serializable bean of String columns with plain accessors,
 * and MultiLogDTO carries lists of them. Unlike most rows here it has only a creation time and no
 * modification time. Accessors neither validate nor copy, so unset columns read as null.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import java.io.Serializable;

/**
 * A row of tb_log.
 */
public class LogDTO implements Serializable {

    /**
     * Fixed so serialized log rows stay readable across builds while fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String schoolId;
    private String deviceNo;
    /**
     * User id, name and type are separate fields with nothing tying them together; each must be
     * set on its own.
     */
    private String userId;
    private String userName;
    private String userType;
    private String classId;
    private String grade;
    private String term;
    /**
     * Module id and module text are independent; setting one leaves the other untouched.
     */
    private String moduleId;
    /**
     * Upload marker is free text; any string or null is accepted and nothing here interprets it.
     */
    private String upload;
    private String module;
    private String actionType;
    /**
     * Content is opaque text and is never parsed in this class.
     */
    private String content;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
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

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
