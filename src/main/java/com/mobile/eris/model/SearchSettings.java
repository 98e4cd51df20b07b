/*
 * Holds four search limits that Gson serializes under keys a1 to a4, each starting at a fixed
 * default: page size 50, max distance 10000, max radius 50000 and batch size 20. The plain getters
 * and setters read and replace these boxed values, and a setter accepts null; the extra getters at
 * the end read the same fields under other names.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchSettings extends BaseModel implements Serializable {
    @SerializedName("a1")
    Integer  pageSize   = Integer.valueOf(50);
    @SerializedName("a2")
    Integer  maxDistance  = Integer.valueOf(10000);
    @SerializedName("a3")
    Integer  maxRadius   = Integer.valueOf( 50000 );
    @SerializedName("a4")
    Integer  batchSize = Integer.valueOf(20);

    public final Integer getPageSize() {
        return this.pageSize;
    }

    public final Integer getMaxRadius() {
        return this.maxRadius;
    }

    public final Integer getBatchSize() {
        return this.batchSize;
    }

    public final Integer getMaxDistance() {
        return this.maxDistance;
    }

    public final void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public final void setMaxRadius(Integer maxRadius) {
        this.maxRadius = maxRadius;
    }

    public final void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public final void setMaxDistance(Integer maxDistance) {
        this.maxDistance = maxDistance;
    }

    // The diamond settings under the names of their keys (diamondConfig: conversionPercentage,
    // monthlyVipAmount), as ServerConfigHandler fills them.
    public final Integer getPercent() { return pageSize; }
    /**
     * Returns pageSize as well, so after setPageSize(30) this method, getPercent and getAmount all
     * return 30.
     */
    public final Integer getDiamondConversionRate() { return pageSize; }
    /**
     * Reads maxDistance, so it returns 10000 unless setMaxDistance has replaced it.
     */
    public final Integer getConversionPrice() { return maxDistance; }
    // The diamond to coin percentage ("conversionPercentage").
    public final Integer getAmount() { return pageSize; }
}
