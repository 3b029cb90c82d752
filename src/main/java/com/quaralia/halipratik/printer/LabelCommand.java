package com.quaralia.halipratik.printer;

/**
 * TSPL commands for the label printers ("LB" and P80F). Each method returns one command line
 * without its line end; the caller appends "\n" and encodes the text. Sizes and gaps are in mm,
 * coordinates in dots (8 dots per mm at 203 dpi). Text goes between double quotes unchanged.
 */
public class LabelCommand {

    // SIZE 80 mm,30 mm
    public static String Add_Size(int width, int height) {
        return "SIZE " + width + " mm," + height + " mm";
    }

    // GAP 3 mm,0 mm
    public static String Add_GAP(int m, int n) {
        return "GAP " + m + " mm," + n + " mm";
    }

    public static String Add_DIRECTION(int direction) {
        return "DIRECTION " + direction;
    }

    public static String Add_FEED(int dots) {
        return "FEED " + dots;
    }

    public static String Add_DENSITY(int density) {
        return "DENSITY " + density;
    }

    // SET PEEL ON/OFF
    public static String Add_SETPEEL(String state) {
        return "SET PEEL " + state;
    }

    public static String Add_CLS() {
        return "CLS";
    }

    // TEXT x,y,"font",rotation,x-multiplication,y-multiplication,"content"
    public static String Add_Text_N(int x, int y, String font, int rotation, int xMul, int yMul, String text) {
        return "TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMul + "," + yMul + ",\"" + text + "\"";
    }

    // The large rows of the P80F labels: font TSS24.BF2 at twice its size, like the raw one-way
    // template.
    public static String Add_Text_N_HBA805(int x, int y, String text) {
        return Add_Text_N(x, y, "TSS24.BF2", 0, 2, 2, text);
    }

    // QRCODE x,y,ECC level,cell width,mode,rotation,Mmodel,Smask,"content"
    public static String Add_QRCODE(int x, int y, String ecc, int cellWidth, String mode, int rotation, int model, int mask, String data) {
        return "QRCODE " + x + "," + y + "," + ecc + "," + cellWidth + "," + mode + "," + rotation + ",M" + model + ",S" + mask + ",\"" + data + "\"";
    }

    // Same settings as the one-way template "QRCODE 400,20,M,5,M,0,M1,S7,@1": ECC M, manual mode,
    // model 1, mask 7.
    public static String Add_QRCODE_2(int x, int y, int cellWidth, int rotation, String data) {
        return Add_QRCODE(x, y, "M", cellWidth, "M", rotation, 1, 7, data);
    }

    // PRINT sets,copies
    public static String Add_Print(int sets, int copies) {
        return "PRINT " + sets + "," + copies;
    }
}
