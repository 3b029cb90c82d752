/*
 * Holds the single LabelDetail that Gson maps from the JSON key LabelDetail. The getter returns
 * that same object rather than a copy, so any change made through the returned reference also
 * shows up in this holder.
 */
package com.quaralia.halipratik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LabelDetailTemp {
    @SerializedName("LabelDetail")
    @Expose
    private LabelDetail labelDetail;

    /**
     * @return
     * The labelDetail
     */
    public LabelDetail getLabelDetail() {
        return labelDetail;
    }

    /**
     * The labelDetail
     * @param labelDetail
     */
    public void setLabelDetail(LabelDetail labelDetail) {
        this.labelDetail = labelDetail;
    }
}
