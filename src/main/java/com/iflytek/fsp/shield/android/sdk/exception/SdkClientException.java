/*
 * Unchecked exception for client-side request errors, such as addParam rejecting a missing
 * required parameter.
 */
package com.iflytek.fsp.shield.android.sdk.exception;

public class SdkClientException extends RuntimeException {

    public SdkClientException(String message) {
        super(message);
    }

    public SdkClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdkClientException(Throwable cause) {
        super(cause);
    }
}
