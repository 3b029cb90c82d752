package com.quaralia.halipratik.models;

/**
 * A standard carpet size in cm, shown as "width X height".
 */
public class M2StandartSize {
    private int width;
    private int height;

    public M2StandartSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
