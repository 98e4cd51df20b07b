/*
 * Holds a record that Gson fills from JSON through each @SerializedName key: owner and parent ids,
 * title, subtitle, notes, version, creation time and an Order category. The four accessors at the
 * end read the same fields as the plain getters under other names. Each of those fields therefore
 * has two readers but only one setter.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class ArticleRecord extends BaseModel implements Serializable {

    @SerializedName("a2")
    Long parentId;

    @SerializedName("a9")
    String notes;

    @SerializedName("a1")
    Long id;

    @SerializedName("a7")
    Long version;

    @SerializedName("a5")
    String subtitle;

    /**
     * Holds a nested Order object that Gson builds from the JSON value under this key; the record
     * keeps whatever reference is passed to setCategory.
     */
    @SerializedName("a8")
    Order category;

    @SerializedName("a3")
    Long ownerId;

    @SerializedName("a6")
    Timestamp createdAt;

    @SerializedName("a4")
    String title;

    public ArticleRecord() {
    }

    public final Timestamp getCreatedAt() {
        return this.createdAt;
    }

    public final Long getParentId() {
        return this.parentId;
    }

    public final Long getId() {
        return this.id;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final Order getCategory() {
        return this.category;
    }

    public final Long getOwnerId() {
        return this.ownerId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setCategory(Order category) {
        this.category = category;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setVersion(Long version) {
        this.version = version;
    }

    public ArticleRecord(int i) {
    }

    // A comment under the names of its keys (parseMessage): fromProfileId, toProfileId, message, type.
    public final Long getFromProfileId() { return parentId; }
    public final Long getToProfileId() { return ownerId; }
    public final String getText() { return subtitle; }
    /**
     * Returns the title field, so after setTitle("text") both getTitle and getType return "text";
     * likewise getText returns the subtitle that getSubtitle reads, and the two profile-id getters
     * read parentId and ownerId.
     */
    public final String getType() { return title; }
}
