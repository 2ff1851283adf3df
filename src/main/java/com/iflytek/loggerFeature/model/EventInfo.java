package com.iflytek.loggerFeature.model;

/**
 * An event as a page sends it to logEvent: {"eventId", "moduleId", "data", "userId"}; data is text.
 */
public class EventInfo {
    private String eventId;
    private String moduleId;
    private String data;
    private String userId;

    public String getEventId() {
        return eventId;
    }

    public String getModuleId() {
        return moduleId;
    }

    /**
     * data is kept as text and not parsed, even when it holds JSON.
     */
    public String getData() {
        return data;
    }

    public String getUserId() {
        return userId;
    }
}
