/*
 * Holds a minimum, maximum and average as Integers, which Gson fills from JSON through each
 * @SerializedName key.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RangeStats extends BaseModel implements Serializable {

    /**
     * Each field starts at 0, and Gson builds instances through the no-arg constructor, so a key
     * missing from the JSON leaves 0 in place instead of null.
     */
    @SerializedName("a2")
    Integer maximum = 0;
    @SerializedName("a1")
    Integer minimum = 0;

    @SerializedName("a3")
    Integer average = 0;

    public RangeStats() {

    }

    public final Integer getMinimum() {
        return this.minimum;
    }

    public final Integer getAverage() {
        return this.average;
    }

    public final Integer getMaximum() {
        return this.maximum;
    }

    public final void setMinimum(Integer minimum) {
        this.minimum = minimum;
    }

    public final void setAverage(Integer average) {
        this.average = average;
    }

    public final void setMaximum(Integer maximum) {
        this.maximum = maximum;
    }

}
