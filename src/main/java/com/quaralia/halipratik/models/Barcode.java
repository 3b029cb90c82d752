/*
 * Plain holder pairing a barcodeName with a barcodeMAC, both public Strings.
 */
package com.quaralia.halipratik.models;

public class Barcode {
    public String barcodeName;
    public String barcodeMAC;
}
