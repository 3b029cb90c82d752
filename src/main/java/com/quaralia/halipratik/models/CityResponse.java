/*
 * Holds the list of City entries in its info field.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class CityResponse {
    public List<City> info;
}
