/*
 * Public-field holder for caller details: an int result plus six String fields.
 */
package com.quaralia.halipratik.models;

public class CallerDetail {
    public int result;
    public String maplocation;
    public String customerid;
    public String musteri_adi;
    public String tel_no;
    public String adres;
    public String siparis_detayi;
}
