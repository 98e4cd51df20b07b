/*
 * Holds one account record that Gson fills from JSON, with each field bound to the key in its
 * @SerializedName; the class also implements Serializable. Callers read and write it only through
 * the final getters and setters. Some of those accessors read one field under two names, such as
 * getLanguage and getLabel.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class AccountRecord extends BaseModel implements Serializable {

    @SerializedName("a5")
    boolean active;

    @SerializedName("a2")
    Long parentId;

    @SerializedName("a1")
    Long id;

    @SerializedName("a3")
    Long ownerId;

    @SerializedName("a9")
    boolean verified;

    @SerializedName("a6")
    String name;

    @SerializedName("a8")
    String label;

    @SerializedName("a7")
    boolean hidden;

    @SerializedName("a10")
    boolean pinned;

    @SerializedName("a4")
    Timestamp createdAt;

    public AccountRecord() {
        super();
    }

    public final Long getParentId() {
        return this.parentId;
    }

    public final String getName() {
        return this.name;
    }

    public final Long getOwnerId() {
        return this.ownerId;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Builds the same empty record as the no-arg constructor: every field keeps its Java default
     * of null, false or 0.
     */
    public AccountRecord(int i) {
    }

    // What the user's own messages are translated into (toLanguage, the other person's) and
    // whether they are (toTranslate), as the parser fills them.
    public final String getLanguage() { return label; }
    /**
     * Reads the hidden field that isHidden also reads, just as getLanguage returns the label that
     * getLabel returns, so setHidden(true) makes both isHidden and isAutoTranslate return true.
     */
    public final boolean isAutoTranslate() { return hidden; }

    // Whether translation was declined (the chat's translate prompt is not shown then); no parser
    // fills it yet.
    boolean declined;
    /**
     * Starts false on every new record; setDeclined is the only method here that changes it.
     */
    public final boolean isDeclined() { return declined; }
    public final void setDeclined(boolean declined) { this.declined = declined; }

}
