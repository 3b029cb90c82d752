/*
 * Callback receiving an int status and, separately, a found Android Location.
 */
package com.quaralia.halipratik.interfaces;

import android.location.Location;

public interface IGpsMotions {

    void setStatus(int status);
    void foundLocation(Location location);

}
