/*
 * Unchecked exception built from a message alone, with no cause.
 */
package com.quavonex.netmemo.utils.errors;

public class NoAccountSelectedException extends RuntimeException {
    public NoAccountSelectedException(String message) {
        super(message);
    }
}
