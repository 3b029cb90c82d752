/*
 * Holds per-instance terminals, while the static terminalList is one list shared class-wide.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class PosList {

    public List<String> terminals;

    public static List<String> terminalList;

}
