/*
 * Holds a scheduled entry with ids, a status code, a title, a description, and creation, update
 * and expiry times. Gson fills these from JSON through each @SerializedName key. NodeRecord keeps
 * a list of these entries as its children.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class ScheduledItem extends BaseModel implements Serializable {

    @SerializedName("a1")
    private Long id;

    @SerializedName("a2")
    private Long parentId;

    /**
     * A nullable Integer, so it reads null when the JSON lacks this key; callers that unbox
     * getStatus must handle that.
     */
    @SerializedName("a3")
    private Integer status;

    @SerializedName("a4")
    private String title;

    @SerializedName("a5")
    private String description;

    @SerializedName("a6")
    private Timestamp createdAt;

    @SerializedName("a7")
    private Timestamp updatedAt;

    /**
     * Stored as given; nothing in this class compares it with the current time or with createdAt.
     */
    @SerializedName("a8")
    private Timestamp expiresAt;


    public ScheduledItem() {
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setUpdatedAt(Timestamp updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final Timestamp getExpiresAt() {
        return this.expiresAt;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setExpiresAt(Timestamp expiresAt) {
        this.expiresAt = expiresAt;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public ScheduledItem(int i) {
    }

}
