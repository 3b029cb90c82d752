/*
 * Public-field holder with four String fields for one caller history entry.
 */
package com.quaralia.halipratik.models;

public class CallerHistory {
    public String isim;
    public String tarih;
    public String tel;
    public String custid;
}
