package com.quaralia.halipratik.printer;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into ESC/POS raster bytes for the mini receipt printer.
 */
public class PrintPicture {

    /**
     * Scales the bitmap to nWidth dots (rounded up to a multiple of 8, 384 for 58 mm paper),
     * keeping its aspect ratio, and returns one "GS v 0" raster command per dot row:
     * 1D 76 30 m xL xH 01 00 followed by width / 8 bytes, leftmost dot in the high bit, 1 = black.
     * nMode is the raster mode m (0 normal, 1 double width, 2 double height, 3 both).
     */
    public static byte[] POS_PrintBMP(Bitmap mBitmap, int nWidth, int nMode) {
        int width = ((nWidth + 7) / 8) * 8;
        int height = Math.max(1, mBitmap.getHeight() * width / mBitmap.getWidth());
        Bitmap bitmap = mBitmap;
        if (mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int bytesPerLine = width / 8;
        byte[] data = new byte[height * (8 + bytesPerLine)];
        int index = 0;
        for (int y = 0; y < height; y++) {
            data[index++] = 0x1D;
            data[index++] = 0x76;
            data[index++] = 0x30;
            data[index++] = (byte) nMode;
            data[index++] = (byte) (bytesPerLine % 256);
            data[index++] = (byte) (bytesPerLine / 256);
            data[index++] = 1;
            data[index++] = 0;
            for (int b = 0; b < bytesPerLine; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if (isBlack(pixels[y * width + b * 8 + bit])) {
                        value |= 0x80 >> bit;
                    }
                }
                data[index++] = (byte) value;
            }
        }
        return data;
    }

    // Gray value of the pixel laid on white paper (transparent counts as white); below 128 is a dot.
    private static boolean isBlack(int pixel) {
        int alpha = (pixel >>> 24) & 0xFF;
        int gray = (299 * ((pixel >> 16) & 0xFF) + 587 * ((pixel >> 8) & 0xFF) + 114 * (pixel & 0xFF)) / 1000;
        gray = 255 - alpha * (255 - gray) / 255;
        return gray < 128;
    }
}
