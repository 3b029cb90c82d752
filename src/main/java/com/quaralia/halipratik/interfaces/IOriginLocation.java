/*
 * Callback delivering an origin location to implementers as a single String.
 */
package com.quaralia.halipratik.interfaces;

public interface IOriginLocation {
    void setOriginLocation(String location);
}
