/*
 * Holds a record that Gson fills from JSON through each @SerializedName key. It has ids, amounts,
 * a numeric code, dimensions, counters, flags, four timestamps, an owner OrderSummary and an array
 * of SlotRecord lines. Besides the plain accessors, the methods at the end read existing fields in
 * other ways. The code decides isVideo and hasAudio, the title backs getMarkup and getCaption, and
 * isRestricted inverts visible. A transient seen flag is kept only on the in-memory object.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class ItemRecord extends BaseModel implements Serializable {

    @SerializedName("a11")
    int weight;

    @SerializedName("a12")
    int length;

    @SerializedName("a7")
    String title;

    @SerializedName("a5")
    Long amount;

    @SerializedName("a1")
    Long id;

    /**
     * A nullable Integer, so a JSON record without this key leaves it null; isVideo tests for null
     * before comparing.
     */
    @SerializedName("a4")
    Integer code;

    @SerializedName("a3")
    Long groupId;

    @SerializedName("a6")
    Long total;

    @SerializedName("a2")
    Long ownerId;

    /**
     * The getter hands back this same array, not a copy, so writes into it change the record.
     */
    @SerializedName("a25")
    SlotRecord[] lines;

    /**
     * The five int dimensions (width, height, depth, weight, length) are primitive, so each reads
     * 0 when absent from the JSON.
     */
    @SerializedName("a8")
    int width;

    @SerializedName("a14")
    boolean enabled;

    @SerializedName("a21")
    Timestamp createdAt;

    @SerializedName("a15")
    boolean visible;

    @SerializedName("a22")
    Timestamp modifiedAt;

    @SerializedName("a17")
    boolean archived;

    @SerializedName("a19")
    Timestamp startedAt;

    @SerializedName("a13")
    int count;

    @SerializedName("a20")
    Timestamp endedAt;

    @SerializedName("a9")
    int height;

    @SerializedName("a18")
    boolean published;

    @SerializedName("a23")
    int quantity;

    @SerializedName("a16")
    boolean locked;

    @SerializedName("a10")
    int depth;

    /**
     * Stored apart from ownerId; setOwner and setOwnerId each write only their own field.
     */
    @SerializedName("a24")
    OrderSummary owner;

    public ItemRecord() {
        super();
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setStartedAt(Timestamp startedAt) {
        this.startedAt = startedAt;
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public final void setArchived(boolean archived) {
        this.archived = archived;
    }

    public final void setAmount(Long amount) {
        this.amount = amount;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }

    public final void setOwner(OrderSummary owner) {
        this.owner = owner;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public final void setPublished(boolean published) {
        this.published = published;
    }

    public final void setEndedAt(Timestamp endedAt) {
        this.endedAt = endedAt;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setTotal(Long total) {
        this.total = total;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final void setModifiedAt(Timestamp modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    public final void setLines(SlotRecord[] lines) {
        this.lines = lines;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getQuantity() {
        return this.quantity;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Timestamp getStartedAt() {
        return this.startedAt;
    }

    public final int getDepth() {
        return this.depth;
    }

    public final Long getAmount() {
        return this.amount;
    }

    public final int getHeight() {
        return this.height;
    }

    public final Long getId() {
        return this.id;
    }

    public final int getWeight() {
        return this.weight;
    }

    public final OrderSummary getOwner() {
        return this.owner;
    }

    public final Integer getCode() {
        return this.code;
    }

    public final Long getGroupId() {
        return this.groupId;
    }

    public final Timestamp getEndedAt() {
        return this.endedAt;
    }

    public final int getWidth() {
        return this.width;
    }

    public final Long getTotal() {
        return this.total;
    }

    public final int getLength() {
        return this.length;
    }

    public final SlotRecord[] getLines() {
        return this.lines;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isArchived() {
        return this.archived;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final boolean isPublished() {
        return this.published;
    }

    public final boolean isCodeOne() {
        // Compares by value because the Integer is unboxed, which requires code to be non-null; a
        // code of 1 gives true and 0 gives false.
        return this.code == 1;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Leaves every field at its Java default, as the no-arg constructor does: null ids and
     * timestamps, false flags and 0 counters.
     */
    public ItemRecord(int i) {
    }

    // A story is marked seen on the device once shown; the server sends no such key.
    transient boolean seen;

    // A story's postType (code) is 1 for a video and 0 for a photo, as the story upload sends it.
    public final boolean isVideo() {
        // Checks for a null code before unboxing: null gives false, 1 gives true, 0 gives false.
        return this.code != null && this.code == 1;
    }

    // The story's markup goes with its sound only for a video.
    public final boolean hasAudio() {
        // Uses the same test as isVideo, so the two always return the same value.
        return isVideo();
    }

    // The story's markup is its config (title).
    public final String getMarkup() {
        return this.title;
    }

    /**
     * Returns the same title field as getMarkup and getTitle, so one setTitle call changes all
     * three results.
     */
    public final String getCaption() {
        return this.title;
    }

    // allowScreenShot (visible) false restricts screenshots of the story.
    public final boolean isRestricted() {
        // Inverts visible: setVisible(false) makes this return true, and a record whose JSON omits
        // the key also reads true, because visible defaults to false.
        return !this.visible;
    }

    /**
     * Because seen is transient, Java serialization and Gson's default settings skip it, so a
     * record read back in starts with seen false until setSeen(true) is called.
     */
    public final boolean isSeen() {
        return this.seen;
    }

    public final void setSeen(boolean seen) {
        this.seen = seen;
    }
}
