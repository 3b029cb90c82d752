/*
 * List of Terminal entries, plus an int isEditPrice and a list of Path logo entries.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class Terminals {
    public List<Terminal> terminals;
    public int isEditPrice;
    public List<Path> logopaths;
}
