package com.quaralia.halipratik.printer;

/**
 * TSPL commands for the TSC label printer. Each method returns one command line without its line
 * end; the caller appends "\n" and encodes the text. The int overloads of SIZE and BLINE are in
 * mm, the double overloads of SIZE and GAP in inches (TSPL's unit when none is given).
 * Coordinates are in dots.
 */
public class TscCommand {

    // SIZE 40 mm,70 mm
    public static String Add_Size(int width, int height) {
        return "SIZE " + width + " mm," + height + " mm";
    }

    // SIZE 2.96,1.34 (inches)
    public static String Add_Size(double width, double height) {
        return "SIZE " + width + "," + height;
    }

    // GAP 0.13,0.0 (inches)
    public static String Add_GAP(double m, double n) {
        return "GAP " + m + "," + n;
    }

    // BLINE 3 mm,0 mm : black mark height and extra feed
    public static String Add_BLINE(int m, int n) {
        return "BLINE " + m + " mm," + n + " mm";
    }

    public static String Add_CLS() {
        return "CLS";
    }

    public static String Add_DIRECTION(int direction) {
        return "DIRECTION " + direction;
    }

    public static String Add_REFERENCE(int x, int y) {
        return "REFERENCE " + x + "," + y;
    }

    // SET TEAR ON/OFF
    public static String Add_TEAR(String state) {
        return "SET TEAR " + state;
    }

    public static String Add_DENSITY(int density) {
        return "DENSITY " + density;
    }

    // TEXT x,y,"font",rotation,x-multiplication,y-multiplication,alignment,"content"
    public static String Add_Text_N(int x, int y, String font, int rotation, int xMul, int yMul, int alignment, String text) {
        return "TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMul + "," + yMul + "," + alignment + ",\"" + text + "\"";
    }

    // QRCODE x,y,ECC level,cell width,mode,rotation,model,mask,"content"; the parameters are
    // written as given, e.g. "M2" and "S0".
    public static String Add_QRCODE(int x, int y, String ecc, String cellWidth, String mode, String rotation, String model, String mask, String data) {
        return "QRCODE " + x + "," + y + "," + ecc + "," + cellWidth + "," + mode + "," + rotation + "," + model + "," + mask + ",\"" + data + "\"";
    }

    // PRINT sets,copies
    public static String Add_Print(int sets, int copies) {
        return "PRINT " + sets + "," + copies;
    }
}
