/*
 * A mutable holder for one log line's folder, priority, tag and text. Every field starts null and
 * is set and read through plain accessors that do no checks.
 */
package com.iflytek.logcatView.utils;

/**
 * One log line to write: folder, priority, tag and text.
 */
public class MessageInfo {
    private String dir;
    private String priority;
    private String tag;
    private String text;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
