/*
 * One order in a list. Like DailyReport, but it adds tip, customerid, maplocation and il, and
 * keeps genelToplam and toplamadet as Strings while tutar is a double.
 */
package com.quaralia.halipratik.models;

public class OrderDetail {
    public String orderid;
    public String adsoyad;
    public int terminalno;
    public String telefon;
    public String sipno;
    public String adres;
    public int adet;
    public double tutar;
    public int musno;
    public int tip;
    public String customerid;
    public String maplocation;
    public String not;
    public String genelToplam;
    public String toplamadet;
    public String il;
}
