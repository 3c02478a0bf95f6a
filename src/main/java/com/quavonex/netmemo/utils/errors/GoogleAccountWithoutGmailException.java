/*
 * Unchecked exception built from a message alone, with no cause.
 */
package com.quavonex.netmemo.utils.errors;

public class GoogleAccountWithoutGmailException extends RuntimeException {
    public GoogleAccountWithoutGmailException(String message) {
        super(message);
    }
}
