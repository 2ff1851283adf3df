/*
 * A mutable event holder. event, moduleId and inputData have setters, while userId and objectId
 * have getters only, and no code here sets them, so they stay null unless filled by other means.
 */
package com.iflytek.loggerstatic.entity;

/**
 * One event for LoggerStatic.doLog.
 */
public class Message {
    private String event;
    private String moduleId;
    private String inputData;
    private String userId;
    private String objectId;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getInputData() {
        return inputData;
    }

    public void setInputData(String inputData) {
        this.inputData = inputData;
    }

    public String getUserId() {
        return userId;
    }

    public String getObjectId() {
        return objectId;
    }
}
