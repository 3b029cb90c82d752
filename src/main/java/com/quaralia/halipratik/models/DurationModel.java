/*
 * A duration given both as display text and as a long value.
 */
package com.quaralia.halipratik.models;

public class DurationModel {
    public String text;
    public long value;
}
