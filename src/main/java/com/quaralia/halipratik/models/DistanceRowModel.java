/*
 * One row of the distance result, holding its list of elements.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class DistanceRowModel {
    public List<DistanceElementModel> elements;
}
