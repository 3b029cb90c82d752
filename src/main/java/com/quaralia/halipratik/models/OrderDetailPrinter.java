/*
 * Print line holding name, addres, tel_no and orderTName as Strings.
 */
package com.quaralia.halipratik.models;

public class OrderDetailPrinter {
    public String name;
    public String addres;
    public String tel_no;
    public String orderTName;
}
