/*
 * Single-field holder for one String path, used in the logopaths list of Terminals.
 */
package com.quaralia.halipratik.models;

public class Path {
    public String path;
}
