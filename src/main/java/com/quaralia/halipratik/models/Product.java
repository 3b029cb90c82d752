/*
 * Product entry with a boolean tipi, double fiyati, int urunkodu and String urunadi.
 */
package com.quaralia.halipratik.models;

public class Product {
    public boolean tipi;
    public double fiyati;
    public int urunkodu;
    public String urunadi;
}
