/*
 * Holds one update entry as a head String and a comment String.
 */
package com.quaralia.halipratik.models;

public class UpdateInformation {
    public String head;
    public String comment;
}
