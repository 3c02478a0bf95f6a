/*
 * Unchecked exception that always carries both a message and a cause.
 */
package com.quavonex.netmemo.utils.errors;

public class BadMessageException extends RuntimeException {
    public BadMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
