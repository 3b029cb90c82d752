/*
 * Holds Product entries in lst together with an int urunadedi.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class ProductsList {
    public List<Product> lst;
    public int urunadedi;
}
