package cn.com.zj.command.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import zj.com.customize.sdk.Other;

public class Print_1B2A {

    //调整图片的大小为纸的宽度
    public static byte[] POS_PrintBMP(Bitmap mBitmap, int nWidth, int nMode) {
        // The width is rounded up to a multiple of 8, so 380 becomes 384.
        int width = ((nWidth + 7) / 8) * 8;
        // This keeps the aspect ratio. A 200 x 100 bitmap at width 384 gets height 192.
        int height = mBitmap.getHeight() * width / mBitmap.getWidth();
        height = ((height + 7) / 8) * 8;

        Bitmap rszBitmap = mBitmap;
        if (mBitmap.getWidth() != width) {
            rszBitmap = Other.resizeImage(mBitmap, width, height);
        }

        Bitmap grayBitmap = Other.toGrayscale(rszBitmap);
        byte[] dithered = Other.thresholdToBWPic(grayBitmap);
        byte[] data = Other.eachLinePixToCmd(dithered, width, nMode);

        return data;
    }

    public static byte[] Print_1D2A(Bitmap mBitmap) {
        // The 4 header bytes, then ceil(height / 8) bytes for each column, the columns padded to a
        // multiple of 8.
        byte[] data = new byte[4 + (mBitmap.getWidth() + 7) / 8 * 8 * ((mBitmap.getHeight() + 7) / 8)];
        int tail = 4;
        data[0] = 29;
        data[1] = 42;
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        //横向点的个数
        byte xl = (byte) ((width - 1) / 8 + 1);
        // The count is ceil(width / 8) stored in a byte, so widths above 2040 wrap.
        data[2] = xl;
        //纵向点的个数
        byte yl = (byte) ((height - 1) / 8 + 1);
        data[3] = yl;
        byte temp = 0;
        int i = 0;
        byte offset = 0;
        for (int x = 0; x < width; x++) {
            System.out.println("进来了...I");
            //每次一列(竖向取值)
            for (int y = 0; y < height; y++) {
                System.out.println("进来了...J");
                //每次一行
                if (mBitmap.getPixel(x, y) != -1) {
                    // Any pixel other than opaque white sets a bit, with the first pixel of each 8
                    // in the high bit.
                    temp |= (128 >> offset);
                }
                offset++;
                if (offset == 8) {
                    data[tail++] = temp;
                    temp = 0;
                    offset = 0;
                }
            }
            // When the height is not a multiple of 8, the column's last byte is sent with its low
            // bits zero.
            if (offset % 8 != 0) {
                data[tail++] = temp;
                offset = 0;
                temp = 0;
            }
        }

        System.out.println("data" + data);

        //一行可能不是8的整数倍 需要补全
        if ((width % 8) != 0) {
            int k = height / 8;
            if (height % 8 != 0) {
                k++;
            }
            // Zero bytes fill the missing columns. For width 10 and height 20, k is 3, so 3 * 6 =
            // 18 bytes are written.
            for (i = 0; i < k * (8 - (width % 8)); i++) {
                data[tail++] = 0;
            }
        }

        return data;
    }

    //打印图片
    public static byte[] Print_1B2A(Bitmap bitmap, int width, int len) {
        int k = 24;

        //data length
        int dataLength = Math.round(len / k);

        // Any width below 385 prints at 360 dots and anything larger at 576 dots. The bitmap is
        // scaled to that width.
        if (width < 385) {
            width = 360;
        } else {
            width = 576;
        }
        Bitmap bmp = compressBitmap(bitmap, width, len);
        byte n1 = 0, n2 = 0;
        if (width == 576) {
            // The column count is sent little-endian as n1 + n2 * 256, so 0x40 + 2 * 256 = 576 and
            // 0x68 + 1 * 256 = 360.
            n1 = 0x40;
            n2 = 0x02;
        } else {
            n1 = 0x68;
            n2 = 0x01;
        }
        int index = 0;
        byte[] data = new byte[dataLength * (8 + width * k) + 1];
        for (int i = 0; i < dataLength; i++) {
            data[index++] = 0x1B;
            data[index++] = 0x2A;
            data[index++] = 0x21;
            data[index++] = n1;
            data[index++] = n2;
            int j = 0;
            for (j = 0; j < width; j++) {
                int k1 = 0;
                for (k1 = 0; k1 < k / 8; k1++) {
                    byte m = 0;
                    int k2 = 0;
                    for (int b = 0; b < 8; b++) {
                        k2 = px2Byte(j, i * k + k1 * 8 + b, bmp);
                        // This works like m = 2 * m + k2, so each new pixel shifts in from the
                        // right. The top pixel of the 8 ends up in bit 7.
                        m += k2 + m;
                    }
                    data[index++] = m;
                }
            }
            data[index++] = 0x1B;
            data[index++] = 0x4A;
            data[index++] = 0x01;
        }
        return data;
    }

    public static byte[] pic2PxPoint(Bitmap bmp) {
        byte n1 = 0x68;
        byte n2 = 0x01;

        int index = 0;
        byte[] data = new byte[201675];
        // There are 15 bands of 24 rows and 360 columns, so bmp must be at least 360 x 360, which
        // is what compressPic returns.
        for (int i = 0; i < 15; i++) {
            data[index++] = 0x1B;
            data[index++] = 0x2A;
            data[index++] = 0x21;
            data[index++] = n1;
            data[index++] = n2;
            for (int j = 0; j < 360; j++) {
                for (int k = 0; k < 3; k++) {
                    byte[] b = new byte[8];
                    for (int m = 0; m < 8; m++) {
                        // The row index is reversed because changePointPx1 fills bit 0 first. The
                        // top pixel still lands in bit 7.
                        b[m] = px2Byte(j, i * 24 + k * 8 + 7 - m, bmp);
                    }
                    data[index++] = (byte) changePointPx1(b);
                }
            }

            data[index++] = 0x1B;
            data[index++] = 0x4A;
            data[index++] = 0x00;
        }
        return data;
    }


    /**
     * 转成单颜色
     *
     * @param x
     * @param y
     * @param bit
     * @return
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        int pixel = bit.getPixel(x, y);
        int red = (pixel & 0x00ff0000) >> 16; // 取高两位
        int green = (pixel & 0x0000ff00) >> 8; // 取中两位
        int blue = pixel & 0x000000ff; // 取低两位
        int gray = RGB2Gray(red, green, blue);
        // A gray value below 128 counts as a black dot.
        if (gray < 128) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 灰度值计算 FFFFFF ->全白 返回255
     * 000000  ->全黑 返回0
     *
     * @param r
     * @param g
     * @param b
     * @return
     */
    private static int RGB2Gray(int r, int g, int b) {
        int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b); // 灰度转化公式
        return gray;
    }

    /**
     * 改变图片的大小
     *
     * @param mbitmap
     * @return
     */
    public static Bitmap compressPic(Bitmap mbitmap) {
        int height = mbitmap.getHeight();
        int width = mbitmap.getWidth();
        // The image is stretched to 360 x 360 without keeping its aspect ratio. Transparent areas
        // come out white.
        Bitmap bitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        canvas.drawBitmap(mbitmap, new Rect(0, 0, width, height),
                new Rect(0, 0, 360, 360), null);

        return bitmap;
    }

    //按传入的宽高缩放图片
    public static Bitmap compressBitmap(Bitmap mbitmap, int width, int height) {
        int bitmapWidth = mbitmap.getWidth();
        int bitmapHeight = mbitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleX = ((float) width)/bitmapWidth;
        float scaleY = ((float) height)/bitmapHeight;
        //根据系数进行缩放
        matrix.postScale(scaleX, scaleY);
        Bitmap newBitmap = Bitmap.createBitmap(mbitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        return newBitmap;
    }

    public static int changePointPx1(byte[] b) {
        int num = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 1) {
                num |= (1 << i);
            }
        }
        return num;
    }

    public byte changePointPx(byte[] b) {
        byte num = 0;
        for (int i = 0; i < 8; i++) {
            num += b[i] + num;
        }
        return num;
    }


    public byte[] getPicPx(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int clr = pixels[i];
            int red = (clr & 0x00ff0000) >> 16; // 取高两位
            int green = (clr & 0x0000ff00) >> 8; // 取中两位
            int blue = clr & 0x000000ff; // 取低两位
            System.out.println("r=" + red + ",g=" + green + ",b=" + blue);
        }
        return null;
    }


}
