/*
 * Callback with a single no-argument method, enabled, for implementers to react to.
 */
package com.quaralia.halipratik.interfaces;

public interface ButtonIF {
    void enabled();
}
