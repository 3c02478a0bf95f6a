/*
 * Unchecked exception built from a message, with or without a wrapped cause.
 */
package com.quavonex.netmemo.utils.errors;

public class OfflineException extends RuntimeException {
    public OfflineException(String message) {
        super(message);
    }

    public OfflineException(String message, Throwable cause) {
        super(message, cause);
    }
}
