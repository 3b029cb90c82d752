/*
 * One carpet line: toplam is a String, fiyat and m2 are doubles, adedi is an int.
 */
package com.quaralia.halipratik.models;

public class CarpetModel {

    public String toplam;
    public double fiyat;
    public String adi;
    public double m2;
    public int adedi;
}
