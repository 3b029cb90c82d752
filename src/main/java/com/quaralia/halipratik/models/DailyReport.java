/*
 * One row of the daily report. Unlike OrderDetail, it carries orderTName and orderType but has no
 * customerid or maplocation.
 */
package com.quaralia.halipratik.models;

public class DailyReport {
    public String adsoyad;
    public String sipno;
    public int musno;
    public int adet;
    public String telefon;
    public String orderTName;
    public double tutar;
    public String orderid;
    public int orderType;
    public String not;
    public int terminalno;
    public String adres;
}
