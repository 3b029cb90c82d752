package com.quaralia.halipratik.printer;

/**
 * ESC/POS commands for the mini receipt printer, sent as they are through SendDataByte.
 */
public class Command {

    // ESC @ : clears the buffer and resets every mode to its power-on default
    public static final byte[] ESC_Init = {0x1B, 0x40};
    // LF : prints the buffer and feeds one line
    public static final byte[] LF = {0x0A};

    // ESC a n : justification, 0 left, 1 centre, 2 right
    public static final byte[] LEFT_Align = {0x1B, 0x61, 0x00};
    public static final byte[] CENTER_Align = {0x1B, 0x61, 0x01};
    public static final byte[] RIGTH_Align = {0x1B, 0x61, 0x02};

    // ESC E n : emphasized (bold) on / off
    public static final byte[] BOLD_T = {0x1B, 0x45, 0x01};
    public static final byte[] NORMAL_T = {0x1B, 0x45, 0x00};

    // GS ! n : character size, high nibble width - 1, low nibble height - 1. "1x" doubles both,
    // "3x" is four times as wide and as high.
    public static final byte[] Font_0X = {0x1D, 0x21, 0x00};
    public static final byte[] Font_1X = {0x1D, 0x21, 0x11};
    public static final byte[] Font_2X = {0x1D, 0x21, 0x22};
    public static final byte[] Font_3X = {0x1D, 0x21, 0x33};
}
