/*
 * One element of a row, pairing a DistanceModel with a DurationModel.
 */
package com.quaralia.halipratik.models;

public class DistanceElementModel {
    public DistanceModel distance;
    public DurationModel duration;
}
