package com.quaralia.halipratik.models;

public class CreateCustomerResponse {
    //Yeni eklediğimiz müşterinin id numarası döner,

    public String result;
    /**
     * result is a String here, unlike the int result in most other responses.
     */
    public String cusid;
    public String message;
}
