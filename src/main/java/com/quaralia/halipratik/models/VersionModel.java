/*
 * Holds a list of Version entries in its versions field.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class VersionModel {
    public List<Version> versions;
}
