/*
 * Unchecked exception built from a message, with or without a wrapped cause.
 */
package com.quavonex.netmemo.utils.errors;

public class UnrecoverableException extends RuntimeException {
    public UnrecoverableException(String message) {
        super(message);
    }

    public UnrecoverableException(String message, Throwable cause) {
        super(message, cause);
    }
}
