/*
 * A distance given both as display text and as a long value.
 */
package com.quaralia.halipratik.models;

public class DistanceModel {
    public String text;
    public long value;
}
