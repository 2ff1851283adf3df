package com.iflytek.idata.entity;

/**
 * Plain data holder for a session start; lat and lng are set when a location is known.
 */
public class BootEntity {
    public String sid;
    public long startTp;
    public String lat;
    public String lng;

    /**
     * lat and lng stay null until a location is set.
     */
    public BootEntity(String sid, long startTp) {
        this.sid = sid;
        this.startTp = startTp;
    }
}
