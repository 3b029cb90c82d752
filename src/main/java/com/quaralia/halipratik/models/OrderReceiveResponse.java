/*
 * Result of receiving an order. OrderTotal is a double and CarpetCount and result are ints; the
 * other fields are Strings.
 */
package com.quaralia.halipratik.models;

public class OrderReceiveResponse {
    public String DeliveryDate;
    public int result;
    public String OrderTicketId;
    public String orderid;
    public double OrderTotal;
    public String message;
    public int CarpetCount;
    public String CustomerName;
}
