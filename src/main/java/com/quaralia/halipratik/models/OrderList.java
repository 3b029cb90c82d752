/*
 * Holds OrderDetail rows in lst together with an int toplam.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class OrderList {
    public List<OrderDetail> lst;
    public int toplam;
}
