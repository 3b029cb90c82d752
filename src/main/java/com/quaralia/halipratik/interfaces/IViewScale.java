/*
 * Callback delivering a float scale value to implementers of setScale.
 */
package com.quaralia.halipratik.interfaces;

public interface IViewScale {
    void setScale(float scale);
}
