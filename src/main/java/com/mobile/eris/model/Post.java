/*
 * Models one item that Gson maps from keys a1 to a20; it can nest its parent Post, and the alias
 * getters read it as a message or a gift. Most setters raise the dirty flag, which starts true,
 * and markClean or markUnchanged lower it. A caller can therefore tell whether anything changed
 * since it last cleared the flag. The alias methods at the end read and write the same fields
 * under other names, so setToId and setUserId, for example, change the same value.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class Post extends BaseModel implements Serializable {

    @SerializedName("a1") Long id;

    @SerializedName("a2") Long parentId;

    @SerializedName("a3") Long userId;

    @SerializedName("a12") String tag;

    /**
     * Holds a whole Post rather than an id, so the JSON can hold a chain of parents.
     */
    @SerializedName("a18") @RuntimeMarker
    Post parent;

    @SerializedName("a15") String note;

    @SerializedName("a5") String summary;

    /**
     * position, rank and score start at 0 and dirty starts true whenever a Post is built through
     * the default constructor, by Gson or by a caller.
     */
    @SerializedName("a16") int position = 0;

    @SerializedName("a4") String title;

    @SerializedName("a14") String extra;

    @SerializedName("a13") Long count;

    @SerializedName("a6") Order owner;

    @SerializedName("a11") Long rank = 0L;

    @SerializedName("a8") Timestamp createdAt;

    @SerializedName("a17") boolean pinned;

    @SerializedName("a10") Long score = 0L;

    @SerializedName("a7") boolean read;

    @SerializedName("a9") Timestamp updatedAt;

    /**
     * Starts true, so a new Post counts as changed until markClean or markUnchanged is called.
     */
    @SerializedName("a19") boolean dirty = true;

    @SerializedName("a20") boolean enabled;

    public final void setRead(boolean read) {

        this.dirty = true;
        this.read = read;

    }

    public final void setCount(Long count) {

        this.dirty = true;
        this.count = count;

    }

    /**
     * Unlike most setters it leaves dirty alone, as do setPinned, setSelected and setUser.
     */
    public final void setOwner(Order owner) {

        this.owner = owner;

    }

    public final void setRank(Long rank) {

        this.dirty = true;
        this.rank = rank;

    }

    public final void setUpdatedAt(Timestamp updatedAt) {

        this.dirty = true;
        this.updatedAt = updatedAt;

    }

    /**
     * Only this method and markUnchanged set dirty to false; every other setter either sets it
     * true or leaves it unchanged.
     */
    public final void markClean() {

       this.dirty = false;

    }

    public final void setParent(Post parent) {

        this.dirty = true;
        this.parent = parent;

    }

    public final void setTag(String tag) {

        this.dirty = true;
        this.tag = tag;

    }

    public final void setNote(String note) {

        this.dirty = true;
        this.note = note;

    }

    public final void setSummary(String summary) {

        this.dirty = true;
        this.summary = summary;

    }

    public final void setUserId(Long userId) {

        this.dirty = true;
        this.userId = userId;

    }

    public final void setPosition(int position) {

        this.dirty = true;
        this.position = position;

    }

    public final void setExtra(String extra) {

        this.dirty = true;
        this.extra = extra;

    }

    public final void setScore(Long score) {

        this.dirty = true;
        this.score = score;

    }

    public final String getTitle() {

        return this.title;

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

    public final Long getCount() {

        return this.count;

    }

    public final Order getOwner() {

        return this.owner;

    }

    /**
     * Replaces a null rank with 0 in the field before returning, so it never returns null.
     * getExtraScore reads the same field without that step.
     */
    public final Long getRank() {

        if (this.rank == null) { this.rank = 0L; }

        return this.rank;

    }

    public final Timestamp getUpdatedAt() {

        return this.updatedAt;

    }

    public final Post getParent() {

        return this.parent;

    }

    public final String getTag() {

        return this.tag;

    }

    public final String getNote() {

        return this.note;

    }

    public final String getSummary() {

        return this.summary;

    }

    public final Long getUserId() {

        return this.userId;

    }

    public final int getPosition() {

        return this.position;

    }

    public final String getExtra() {

        return this.extra;

    }

    /**
     * Follows the same null-to-0 rule as getRank and writes the 0 back into score.
     */
    public final Long getScore() {

        if (this.score == null) { this.score = 0L; }

        return this.score;

    }

    public final boolean isPinned() {

        return this.pinned;

    }

    public final boolean isEnabled() {

        return this.enabled;

    }

    public final boolean isRead() {

        return this.read;

    }

    public final boolean isDirty() {

        return this.dirty;

    }

    public final void setPinned(boolean pinned) {

        this.pinned = pinned;

    }

    public final void setEnabled(boolean enabled) {

        this.dirty = true;
        this.enabled = enabled;

    }

    /**
     * The title is also the message text and the gift picture name that getContent, getText and
     * getImageName read.
     */
    public final void setTitle(String str) {

        this.dirty = true;
        this.title = str;

    }

    public final void setCreatedAt(Timestamp createdAt) {

        this.dirty = true;
        this.createdAt = createdAt;

    }

    public final void setParentId(Long parentId) {

        this.dirty = true;
        this.parentId = parentId;

    }

    public final void setId(Long id) {

        this.dirty = true;
        this.id = id;
    }

    boolean selected;

    // The app reads a message under the names of its server keys; the parser (parseConversation)
    // shows which field holds each key.
    public final Order getSender() { return owner; }
    public final Order getPerson() { return owner; }
    public final Order getUser() { return owner; }
    public final void setUser(Order user) { this.owner = user; }
    public final String getContent() { return title; }
    public final String getType() { return extra; }
    /**
     * The subtype lands in note, the field setNote also writes, so the later of the two calls
     * wins.
     */
    public final void setSubType(String subType) { this.note = subType; this.dirty = true; }
    public final void setSubject(String subject) { this.summary = subject; this.dirty = true; }
    /**
     * The status shares tag with getTag and setTag.
     */
    public final String getStatus() { return tag; }
    public final void setStatus(String status) { this.tag = status; this.dirty = true; }
    /**
     * count doubles as the message id, and both setCount and setClientId write it.
     */
    public final Long getMessageId() { return count; }
    /**
     * The sender and receiver ids are parentId and userId, the same fields that getParentId and
     * getUserId read.
     */
    public final Long getSenderId() { return parentId; }
    public final Long getFromProfileId() { return parentId; }
    public final void setFromId(Long fromId) { this.parentId = fromId; this.dirty = true; }
    public final Long getReceiverId() { return userId; }
    public final Long getToProfileId() { return userId; }
    public final void setToId(Long toId) { this.userId = toId; this.dirty = true; }
    public final Timestamp getDate() { return createdAt; }
    public final void setDate(Timestamp date) { this.createdAt = date; this.dirty = true; }
    public final boolean isSeen() { return read; }
    public final void setSeen(boolean seen) { this.read = seen; this.dirty = true; }
    /**
     * Returns rank unchanged, so it can be null where getRank would give 0.
     */
    public final Long getExtraScore() { return rank; }
    /**
     * Does the same as markClean.
     */
    public final void markUnchanged() { this.dirty = false; }
    // The message's own id as its sender's phone made it (msgId), which getMessageId reads and a reply's sb_rd names.
    public final void setClientId(Long clientId) { this.count = clientId; this.dirty = true; }
    public final boolean isSelected() { return selected; }
    public final void setSelected(boolean selected) { this.selected = selected; }
    // The message text ("content").
    public final String getText() { return title; }
    // A gift's picture name ("content").
    public final String getImageName() { return title; }
    // When a gift was answered ("readDate"): none while it waits for accept or decline.
    public final Timestamp getResponse() { return updatedAt; }
}
