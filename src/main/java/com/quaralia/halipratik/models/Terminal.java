/*
 * Terminal entry pairing a String posid with a String logo.
 */
package com.quaralia.halipratik.models;

public class Terminal {
    public String posid;
    public String logo;
}
