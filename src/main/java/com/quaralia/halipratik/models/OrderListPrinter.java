/*
 * Print payload of OrderDetailPrinter rows plus patern, terminalNo and status.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class OrderListPrinter {
    public int patern;
    public List<OrderDetailPrinter> printerLines;
    public String terminalNo;
    public int status;
}
