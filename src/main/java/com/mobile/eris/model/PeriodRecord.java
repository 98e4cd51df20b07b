/*
 * Holds a period with ids, depth, sort order, and start and end times, which Gson fills from JSON
 * through each @SerializedName key. Four getters read the single sortOrder field.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class PeriodRecord extends BaseModel implements Serializable {

    /**
     * These fields are private, so they are reached only through these accessors or through
     * reflection such as Gson's.
     */
    @SerializedName("a4")
    private Integer depth;

    @SerializedName("a1")
    private Long id;

    @SerializedName("a6")
    private Timestamp endedAt;

    @SerializedName("a5")
    private Timestamp startedAt;

    @SerializedName("a2")
    private Long parentId;

    @SerializedName("a3")
    private Integer sortOrder;

    public PeriodRecord() {
    }

    public final void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setStartedAt(Timestamp startedAt) {
        this.startedAt = startedAt;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setDepth(Integer depth) {
        this.depth = depth;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final Integer getSortOrder() {
        return this.sortOrder;
    }

    public final Integer getDepth() {
        return this.depth;
    }

    public final void setEndedAt(Timestamp endedAt) {
        this.endedAt = endedAt;
    }

    public PeriodRecord(int i) {
    }

    // The diamond balance ("amount"), as parseDiamondAccount fills it.
    public final Integer getValue() { return sortOrder; }
    /**
     * getValue, getCount, getAmount and getSortOrder each return sortOrder, so after
     * setSortOrder(250) each returns 250, and each returns null when the JSON omits the key.
     */
    public final Integer getCount() { return sortOrder; }
    // The diamond amount ("amount").
    public final Integer getAmount() { return sortOrder; }
}
