/*
 * Mutable public-field record of an sid, a start timestamp and a duration.
 */
package com.iflytek.idata.entity;

public class CloseEntity {
    public String sid;
    public long startTp;
    public long durationLong;
}
