/*
 * Holds a String message together with an int result code.
 */
package com.quaralia.halipratik.models;

public class GpsResponse {
    public String message;
    public int result;
}
