/*
 * Callback that hands one image, passed as a String, to its implementer.
 */
package com.quaralia.halipratik.interfaces;

public interface CameraSendImage {
    void sendImage(String image);
}
