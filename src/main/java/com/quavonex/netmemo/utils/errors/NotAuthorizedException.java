/*
 * Unchecked exception built from a message, with or without a wrapped cause.
 */
package com.quavonex.netmemo.utils.errors;

public class NotAuthorizedException extends RuntimeException {
    public NotAuthorizedException(String message) {
        super(message);
    }

    public NotAuthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}
