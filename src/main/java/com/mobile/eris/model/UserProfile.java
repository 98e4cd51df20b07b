/*
 * Gson model of a profile or group under keys a1 to a19, plus alias accessors that read the same
 * fields under other names and a set of transient player fields. The aliases share storage:
 * parentId backs the image, the balance and the photo id, lastSeen backs the default image, type
 * backs the person, and visible is the inverse of hidden. The transient fields are skipped by both
 * Gson and Java serialization, so they live only in memory.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import app.ui4.AppSession;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class UserProfile extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long id;

    @SerializedName("a2")
    Long ownerId;

    @SerializedName("a3")
    String name;

    @SerializedName("a4")
    Long parentId;

    @SerializedName("a5")
    String description;

    @SerializedName("a6")
    Long lastSeen;

    @SerializedName("a7")
    boolean verified;

    /**
     * visible and enabled start as true, so a profile built through the constructor is visible and
     * enabled until one of them is set false.
     */
    @SerializedName("a8")
    boolean visible = true;

    @SerializedName("a9")
    boolean enabled = true;

    @SerializedName("a10")
    boolean pinned;

    @SerializedName("a11")
    boolean locked;

    /**
     * level, rank and the two counters are primitive ints, so missing keys read as 0.
     */
    @SerializedName("a12")
    int level;

    @SerializedName("a13")
    int rank;

    @SerializedName("a14")
    Date createdDate;

    @SerializedName("a15")
    Date updatedDate;

    @SerializedName("a16")
    boolean archived;

    @SerializedName("a17")
    int viewCount;

    @SerializedName("a18")
    int likeCount;

    @SerializedName("a19")
    Order type;

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }



    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setType(Order type) {
        this.type = type;
    }

    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwnerId(Long profileId) {
        this.ownerId = profileId;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getVerified() {
        return verified;
    }

    public boolean getPinned() {
        return pinned;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getName() {
        return name;
    }

    public Order getType() {
        return type;
    }

    public Long getLastSeen() {
        return lastSeen;
    }

    public String getDescription() {
        return description;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean getArchived() {
        return archived;
    }

    public boolean isOwnedByCurrentUser() {
        // Calls equals on the current user's id with ownerId, so a null ownerId gives false, while
        // a null current user throws NullPointerException.
        return AppSession.instance.currentUser.getUserId().equals(ownerId);
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setUpdatedDate(Timestamp updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * Takes a Timestamp and stores it in the Date field; the same holds for setUpdatedDate above.
     */
    public void setCreatedDate(Timestamp createdDate) {
        this.createdDate = createdDate;
    }

    public void setParentId(Long topicId) {
        this.parentId = topicId;
    }

    public void setId(Long profileId) {
        this.id = profileId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // A group read under the names of its keys, as parseGroup fills it: name, fileId (its
    // picture), preFileId (the picture before it), person (its owner).
    public final String getTitle() { return name; }
    /**
     * Gives parentId as a decimal string, or null when it is unset; for example 42 gives "42".
     */
    public final String getImage() { return parentId == null ? null : String.valueOf(parentId); }
    /**
     * lastSeen as a string in the same way, null when it is unset.
     */
    public final String getDefaultImage() { return lastSeen == null ? null : String.valueOf(lastSeen); }
    /**
     * The same parentId that getImage formats, returned as a number.
     */
    public final Long getBalance() { return parentId; }
    /**
     * Writes parentId directly, so getImage, getPhotoId and getBalance all change with it.
     */
    public final void setPhotoId(Long photoId) { this.parentId = photoId; }
    /**
     * The Order under key a19, the same field getType returns.
     */
    public final Order getPerson() { return type; }
    // Its show/hide switch (GameCallbacks.onValueChanged) sets the hidden flag of its settings,
    // which is the inverse of visible.
    public final UserProfile getSettings() { return this; }
    public final void setHidden(boolean hidden) { this.visible = !hidden; }

    // A player's row in a game list, as GameCallbacks writes and reads it (photo id, gender,
    // country, city, status, points, birth date); kept out of the Gson keys.
    transient String gender;
    transient String country;
    transient String city;
    transient String status;
    transient Long points;
    transient Long birthDate;
    /**
     * Same value as getImage: parentId as a string.
     */
    public final String getPhotoId() { return getImage(); }
    // A room's group has a value when it has an id, as the other room checks read it.
    public final Long getValue() { return id; }
    /**
     * Parses the string into parentId, the field the Long overload sets; a null or non-numeric
     * string throws NumberFormatException.
     */
    public final void setPhotoId(String photoId) { this.parentId = Long.valueOf(photoId); }
    public final String getGender() { return gender; }
    public final void setGender(String gender) { this.gender = gender; }
    public final String getCountry() { return country; }
    public final void setCountry(String country) { this.country = country; }
    public final String getCity() { return city; }
    public final void setCity(String city) { this.city = city; }
    public final String getStatus() { return status; }
    public final void setStatus(String status) { this.status = status; }
    public final Long getPoints() { return points; }
    /**
     * The primitive setters box into the Long fields, so points and birthDate are non-null once
     * set.
     */
    public final void setPoints(long points) { this.points = points; }
    public final Long getBirthDate() { return birthDate; }
    public final void setBirthDate(long birthDate) { this.birthDate = birthDate; }
}
