/*
 * Holds a City as a String adi and an int id.
 */
package com.quaralia.halipratik.models;

public class City {
    public String adi;
    public int id;
}
