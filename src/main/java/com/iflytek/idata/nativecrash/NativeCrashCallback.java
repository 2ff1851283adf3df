package com.iflytek.idata.nativecrash;

/**
 * Implemented in Java and called from native code, so renaming the method or changing its
 * signature breaks that lookup.
 */
public interface NativeCrashCallback {


    /**
     * callback function used by native end
     *
     * @param processName : process name
     * @param threadName  : thread name
     * @param uid         : the uid
     */
    public void onNativeCrash(String processName, String threadName, int uid);
}
