/*
 * Callback reporting a selected size to implementers by its int position.
 */
package com.quaralia.halipratik.interfaces;

public interface M2StandartSizeIF {
    void selectedSize(int position);
}
