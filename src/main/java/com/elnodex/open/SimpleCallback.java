/*
 * Untyped callback; receivers must cast the result, which may be null.
 */
package com.elnodex.open;

public interface SimpleCallback {

    void callback(Object result);
}
