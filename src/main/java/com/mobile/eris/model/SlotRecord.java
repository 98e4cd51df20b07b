/*
 * Holds a slot with ids, a label, a tag, a priority, start and end times and an owner
 * OrderSummary. Gson fills these from JSON through each @SerializedName key. ItemRecord keeps an
 * array of these slots as its lines.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class SlotRecord extends BaseModel implements Serializable {

    /**
     * A primitive int, so it reads 0 when the JSON omits it; it has a setter but no getter here.
     */
    @SerializedName("a4")
    int priority;

    @SerializedName("a2")
    Long parentId;

    @SerializedName("a5")
    String label;

    @SerializedName("a8")
    Timestamp endTime;

    @SerializedName("a3")
    Long ownerId;

    @SerializedName("a1")
    Long id;

    @SerializedName("a7")
    Timestamp startTime;

    /**
     * Stored apart from ownerId; setOwner and setOwnerId each write only their own field, so
     * nothing here keeps the two in step.
     */
    @SerializedName("a9")
    OrderSummary owner;

    @SerializedName("a6")
    String tag;

    public SlotRecord() {
    }

    public final String getTag() {
        return this.tag;
    }

    public final Timestamp getStartTime() {
        return this.startTime;
    }

    public final Long getId() {
        return this.id;
    }

    public final OrderSummary getOwner() {
        return this.owner;
    }

    public final Long getOwnerId() {
        return this.ownerId;
    }

    public final String getLabel() {
        return this.label;
    }

    public final Long getParentId() {
        return this.parentId;
    }

    public final Timestamp getEndTime() {
        return this.endTime;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setOwner(OrderSummary owner) {
        this.owner = owner;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Stores the end time without checking it against startTime, so an end earlier than the start
     * is accepted.
     */
    public final void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public SlotRecord(int i) {
    }

}
