package zj.com.customize.sdk;

import android.graphics.Bitmap;

/**
 * Stand-in for zj.com.customize.sdk.Other (not served by any registry): the four static bitmap
 * helpers of the printer vendor's SDK that cn.com.zj.command.sdk.Print_1B2A calls, doing the real
 * conversion: resize, grayscale, threshold to one byte per dot, and "GS v 0" raster line commands.
 */
public class Other {

    // Scales the bitmap to exactly w x h (aspect ratio is the caller's business).
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    // Returns an opaque gray copy (r = g = b = 0.299 R + 0.587 G + 0.114 B), transparent areas
    // laid on white.
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        int[] pixels = new int[width * height];
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int alpha = (p >>> 24) & 0xFF;
            int gray = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
            gray = 255 - alpha * (255 - gray) / 255;
            pixels[i] = 0xFF000000 | (gray << 16) | (gray << 8) | gray;
        }
        Bitmap bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmpGray.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpGray;
    }

    // One byte per pixel, row by row: 1 where the gray value is below 128 (a dot), else 0.
    public static byte[] thresholdToBWPic(Bitmap mBitmap) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int[] pixels = new int[width * height];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            data[i] = (byte) ((pixels[i] & 0xFF) < 128 ? 1 : 0);
        }
        return data;
    }

    // For each row of nWidth dots (nWidth a multiple of 8): GS v 0 m xL xH 01 00 and nWidth / 8
    // bytes, leftmost dot in the high bit. nMode is the raster mode m.
    public static byte[] eachLinePixToCmd(byte[] src, int nWidth, int nMode) {
        int nHeight = src.length / nWidth;
        int nBytesPerLine = nWidth / 8;
        byte[] data = new byte[nHeight * (8 + nBytesPerLine)];
        int index = 0;
        int k = 0;
        for (int i = 0; i < nHeight; i++) {
            data[index++] = 0x1D;
            data[index++] = 0x76;
            data[index++] = 0x30;
            data[index++] = (byte) nMode;
            data[index++] = (byte) (nBytesPerLine % 256);
            data[index++] = (byte) (nBytesPerLine / 256);
            data[index++] = 1;
            data[index++] = 0;
            for (int j = 0; j < nBytesPerLine; j++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if (src[k++] != 0) {
                        value |= 0x80 >> bit;
                    }
                }
                data[index++] = (byte) value;
            }
        }
        return data;
    }
}
