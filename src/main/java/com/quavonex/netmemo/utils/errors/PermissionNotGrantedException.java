/*
 * Unchecked exception built from a message alone, with no cause.
 */
package com.quavonex.netmemo.utils.errors;

public class PermissionNotGrantedException extends RuntimeException {
    public PermissionNotGrantedException(String message) {
        super(message);
    }
}
