package com.iflytek.fsp.shield.android.sdk.http;

/**
 * Bytes received of a response so far, and its length (0 when unknown).
 */
public class ApiProgress {
    private final long progress;
    private final long total;

    /**
     * Example: 2048 of 8192 gives 25%. With total 0, no share can be computed.
     */
    public ApiProgress(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }
}
