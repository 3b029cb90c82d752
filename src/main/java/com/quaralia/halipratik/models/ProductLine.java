/*
 * One product line. Height and width are ints, while mt, total and uPrice are doubles.
 */
package com.quaralia.halipratik.models;

public class ProductLine {
    public int piece;
    public double mt;
    public String productName;
    public int orderNo;
    public int height, width;
    public double total, uPrice;
    public int productCode;
}
