/*
 * Order summary whose fields are all Strings except carpetCount, so m2 and total must be parsed
 * before any arithmetic.
 */
package com.quaralia.halipratik.models;

public class GetOrder {
    public String orderNo;
    public String DateReceive;
    public String m2;
    public String DateDeliver;
    public String orderid;
    public String total;
    public String terminalNo;
    public String status;
    public int carpetCount;
}
