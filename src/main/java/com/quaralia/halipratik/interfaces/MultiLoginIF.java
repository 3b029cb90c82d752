/*
 * Callback reporting a position for either selecting or removing a user.
 */
package com.quaralia.halipratik.interfaces;

public interface MultiLoginIF {
    void selectUser(int position);
    void removeUser(int position);
}
