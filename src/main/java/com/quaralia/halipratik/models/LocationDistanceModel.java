/*
 * Distance lookup result with origin and destination address lists, a status string and rows of
 * elements.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class LocationDistanceModel {
    public List<String> destination_addresses;
    public List<String> origin_addresses;
    public String status;
    public List<DistanceRowModel> rows;
}
