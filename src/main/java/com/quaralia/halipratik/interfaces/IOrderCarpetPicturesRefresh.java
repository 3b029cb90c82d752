/*
 * Callback with one no-argument method, carpetPicturesRefresh, that signals a refresh.
 */
package com.quaralia.halipratik.interfaces;

public interface IOrderCarpetPicturesRefresh {
    void carpetPicturesRefresh();
}
