/*
 * Holds one question of a paper as String fields added to those of BaseResourceDTO: which paper,
 * its position, subject and name with their pinyin, type, score, time, domain and timestamps.
 * Getters and setters only store and return values, with no parsing or checks.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import eeui.android.iflytekHyapp.module.sync.dto.source.BaseResourceDTO;

import java.io.Serializable;

/**
 * A row of tb_student_paper_question.
 */
public class StudentPaperQuestionDTO extends BaseResourceDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * paperId refers to the paper by id as text; nothing here checks that a matching paper exists.
     */
    private String paperId;
    /**
     * sort is text, so ordering by the raw string puts "10" before "9"; parse it to a number to
     * order questions.
     */
    private String sort;
    private String subject;
    /**
     * The setters don't derive a pinyin field from its plain one, so both must be set to keep them
     * in step.
     */
    private String subjectPinyin;
    private String name;
    private String namePinyin;
    private String type;
    /**
     * score and time are text as well; arithmetic on them needs parsing and a plan for null or
     * non-numeric values.
     */
    private String score;
    private String time;
    private String domain;
    private String createTime;
    private String modifyTime;

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectPinyin() {
        return subjectPinyin;
    }

    public void setSubjectPinyin(String subjectPinyin) {
        this.subjectPinyin = subjectPinyin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
}
