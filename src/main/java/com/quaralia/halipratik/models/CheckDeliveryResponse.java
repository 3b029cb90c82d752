/*
 * Holds a String message together with an int result code.
 */
package com.quaralia.halipratik.models;

public class CheckDeliveryResponse {
    public String message;
    public int result;
}
