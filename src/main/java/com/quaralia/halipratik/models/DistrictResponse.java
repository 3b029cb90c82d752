/*
 * Holds the list of District entries in its info field.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class DistrictResponse {
    public List<District> info;
}
