/*
 * Holds an int result together with a String message.
 */
package com.quaralia.halipratik.models;

public class CustomerUpdateResponse {
    public int result;
    public String message;
}
