/*
 * Holds a District as an int id and a String adi.
 */
package com.quaralia.halipratik.models;

public class District {
    public int id;
    public String adi;
}
