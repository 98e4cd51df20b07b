/*
 * Holds an owner, a target and a group id with a score, a level, a creation time and an Order
 * status, each read and written by Gson under a short JSON key. The accessors are plain field
 * reads and writes.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class Booking extends BaseModel implements Serializable {
    @SerializedName("a1")
    Long ownerId;
    @SerializedName("a2")
    Long targetId;
    @SerializedName("a3")
    Long groupId;
    /**
     * Gson builds a Booking through its implicit no-argument constructor, so score and level stay
     * 0 when the JSON has no key for them, while a JSON null sets them to null.
     */
    @SerializedName("a4")
    Integer score = 0;
    @SerializedName("a5")
    Integer level = 0;
    /**
     * The Timestamp is stored and returned by reference, so a caller that changes it changes the
     * booking's value too.
     */
    @SerializedName("a6")
    Timestamp createdAt;
    @SerializedName("a7")
    Order status;

    public final Timestamp getCreatedAt() {
        return createdAt;
    }

    public final Long getOwnerId() {
        return ownerId;
    }

    public final Order getStatus() {
        return status;
    }

    public final void setCreatedAt(Timestamp value) {
        createdAt = value;
    }

    public final void setTargetId(Long value) {
        targetId = value;
    }

    public final void setOwnerId(Long value) {
        ownerId = value;
    }

    public final void setStatus(Order value) {
        status = value;
    }

    public final void setGroupId(Long value) {
        groupId = value;
    }

    public final void setScore(Integer value) {
        score = value;
    }
}
