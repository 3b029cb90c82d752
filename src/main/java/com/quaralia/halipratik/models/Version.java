/*
 * Holds one version entry as a name String and a comment String.
 */
package com.quaralia.halipratik.models;

public class Version {
    public String name;
    public String comment;
}
