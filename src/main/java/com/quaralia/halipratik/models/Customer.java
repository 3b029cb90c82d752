/*
 * Public-field customer record that implements Serializable without declaring serialVersionUID.
 * The JVM therefore computes the id from the class shape, so adding or removing fields breaks the
 * reading of copies serialized before the change.
 */
package com.quaralia.halipratik.models;

import java.io.Serializable;

public class Customer implements Serializable{
    public String musno;
    public int mahalleID;
    public int ilID;
    public int ilceID;
    public String telno;
    public String adres;
    public String musadi;
    public String not1;
    public String not2;
    public String customerid;
    public String MapLocation;
    public String MahalleAdi;
}
