/*
 * Mutable public-field record holding an error's sid, message, index, type, timestamp and size
 * strings.
 */
package com.iflytek.idata.entity;

public class ErrorEntity {
    public String sid;
    public String msg;
    public int index;
    public long startTp;
    public String errorType;
    public String appver;
    public String ramSize;
    public String romSize;
}
