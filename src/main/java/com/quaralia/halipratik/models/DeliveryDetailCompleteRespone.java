/*
 * Returns an orderid together with an int result and a String message.
 */
package com.quaralia.halipratik.models;

public class DeliveryDetailCompleteRespone {
    public String orderid;
    public int result;
    public String message;
}
