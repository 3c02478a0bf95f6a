/*
 * Unchecked exception built from a message alone, with no cause.
 */
package com.quavonex.netmemo.utils.errors;

public class PlayServicesUnavailable extends RuntimeException {
    public PlayServicesUnavailable(String message) {
        super(message);
    }
}
