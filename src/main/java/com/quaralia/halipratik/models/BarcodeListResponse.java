/*
 * Holds a list of Barcode entries in its barcodes field.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class BarcodeListResponse {
    public List<Barcode> barcodes;
}
