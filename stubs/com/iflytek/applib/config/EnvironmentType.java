package com.iflytek.applib.config;

/** Stand-in for the app release library (not served): which release server to ask. */
public enum EnvironmentType {
    RELEASE, TEST
}
