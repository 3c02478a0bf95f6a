/*
 * Unchecked exception with neither a message nor a cause; only its type tells callers anything.
 */
package com.quavonex.netmemo.utils.errors;

public class UnknownWidgetIDException extends RuntimeException {
}
