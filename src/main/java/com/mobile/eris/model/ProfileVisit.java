/*
 * Carries one profile visit as Gson maps it: ids under keys a1 to a3, display text under a4 to a6,
 * then the visit time, a count and the visitor as an Order. Only the visit time and the visitor
 * can be read back here; every other field can only be written through its setter, and both
 * constructors leave all fields null.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class ProfileVisit extends BaseModel implements Serializable {
    @SerializedName("a1")
    Long userId;
    @SerializedName("a2")
    Long ownerId;
    @SerializedName("a3")
    Long sourceId;
    @SerializedName("a4")
    String title;
    @SerializedName("a5")
    String subtitle;
    @SerializedName("a6")
    String note;
    @SerializedName("a7")
    Timestamp visitTime;
    @SerializedName("a8")
    Long count;
    /**
     * The visiting user's profile; the visit list rows read its grade, name, city, region and
     * avatar, so it must be set before a visit is shown.
     */
    @SerializedName("a9")
    Order visitor;

    public ProfileVisit() {
    }

    public final Timestamp getVisitTime() {
        return this.visitTime;
    }

    public final Order getVisitor() {
        return this.visitor;
    }

    public final void setVisitTime(Timestamp visitTime) {
        this.visitTime = visitTime;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setVisitor(Order visitor) {
        this.visitor = visitor;
    }

    public final void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setCount(Long count) {
        this.count = count;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ProfileVisit(int unused) {
    }
}
