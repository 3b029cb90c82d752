package com.quaralia.halipratik.models;

public class CreateOrderResponse {
    // Müşteri adına ve siparişe ait id numarası döne.

    public String orderid;
    /**
     * orderid is a String and result an int; the text is in msg, not message.
     */
    public int result;
    public String msg;
}
