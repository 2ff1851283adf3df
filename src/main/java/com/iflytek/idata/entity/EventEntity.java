/*
 * Mutable public-field record for one collected event; EventTask fills it from its arguments and
 * the shared config, and the string constants are the type values and account-event ids it
 * compares against.
 */
package com.iflytek.idata.entity;

import java.util.Map;

public class EventEntity {
    public String sid;
    public String uid;
    public String idString;
    public Map<String, String> udMap;
    public String extString;
    public int index;
    public long durationLong;
    public String type;
    public String mid;
    public String oid;
    public long startTp;

    public static final String TYPE_BIND_USER_ID = "user_login";
    public static final String TYPE_UNBIND_USER_ID = "user_logout";

    public static final String TYPE_PAGE = "page";
    public static final String TYPE_ACCOUNT = "account";
    public static final String TYPE_CUSTOM = "custom";
}
