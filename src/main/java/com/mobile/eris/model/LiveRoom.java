/*
 * Holds one live room as Gson maps it from short JSON keys, with a plain getter or setter per
 * field and no logic beyond hasMember's scan and the mode tests. Many fields are reached under
 * several names. The id-style getters read hostId, the person-style getters read category, and
 * setters for diamonds, a game or a count write likeCount or coverUrl. A write through one name
 * therefore shows under every other name on the same field. Fields without @SerializedName, such
 * as blockMedia and coinAmount, are mapped by Gson from their own field names.
 */
package com.mobile.eris.model;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class LiveRoom extends BaseModel implements Serializable {
    /**
     * Only setRoomId and getRoomId touch roomId; getId and the other id-style readers further down
     * return hostId instead.
     */
    @SerializedName("a1")
    Long roomId;
    @SerializedName("a2")
    Long hostId;
    /**
     * parentId is also read back through getStreamId.
     */
    @SerializedName("a3")
    Long parentId;
    /**
     * These counters start at 0 and keep that value when the JSON lacks their key, because Gson
     * builds the room through its no-argument constructor. likeCount is also written by
     * setDiamonds and setBdcCount and read by getDiamonds.
     */
    @SerializedName("a6")
    Integer seatCount = 0;
    @SerializedName("a7")
    Integer viewerCount = 0;
    @SerializedName("a8")
    Integer likeCount = 0;
    @SerializedName("a5")
    Long maxUsers;
    @SerializedName("a4")
    Timestamp startedAt;
    @SerializedName("a9")
    boolean active;
    /**
     * open is also what isAudioOnly returns.
     */
    @SerializedName("a10")
    boolean open;
    @SerializedName("a11")
    boolean reported;
    /**
     * category is the single Order slot behind getCategory, getProfile, getPerson, getOwner,
     * getPlayer and getSelectedProfile. setCategory, setProfile(Order) and updateFrom all
     * overwrite it.
     */
    @SerializedName("a12")
    Order category;
    @SerializedName("a13")
    String topic;
    @SerializedName("a14")
    String announcement;
    @SerializedName("a15")
    String notice;
    @SerializedName("a16")
    String tagline;
    @SerializedName("a17")
    boolean ready;
    @SerializedName("a18")
    String language;
    /**
     * preview is returned by both getPreview and getSurfaceView.
     */
    @SerializedName("a19") @RuntimeMarker
    View preview;
    /**
     * mode starts at 0, and for 0 isModeOne, isModeTwo and isRealtime all return false.
     */
    @SerializedName("a20")
    int mode;
    @SerializedName("a21")
    int quality;
    @SerializedName("a22")
    boolean visible;
    /**
     * The array is stored and handed back as the same reference, so the caller and the room share
     * its elements.
     */
    @SerializedName("a23")
    MessageRecord[] badges;
    /**
     * hasMember reads this list. setMembers and getMembers use raw ArrayList and List types, so
     * element types are only checked when hasMember's loop casts each element to Member.
     */
    @SerializedName("a24")
    List<Member> members;
    /**
     * stage is 0 until promoteStage sets it to 1, and no method here lowers it again.
     */
    @SerializedName("a25")
    int stage;
    /**
     * metadata is also returned by getGroup.
     */
    @SerializedName("a26")
    UserProfile metadata;
    /**
     * setActiveGame writes this field too, so getCoverUrl returns whichever of the two setters ran
     * last.
     */
    @SerializedName("a34")
    String coverUrl;
    @SerializedName("a32")
    boolean locked;
    @SerializedName("a30")
    boolean muted;
    @SerializedName("a28")
    String title;
    /**
     * subtitle is also read through getStreamName.
     */
    @SerializedName("a29")
    String subtitle;
    @SerializedName("a38")
    boolean archived;
    /**
     * The default is 60000 ms, one minute. It is a primitive, so a JSON null leaves the default in
     * place.
     */
    @SerializedName("a39")
    long durationMs = 60000L;
    /**
     * hidden is also what isVerified returns.
     */
    @SerializedName("a33")
    boolean hidden;
    @SerializedName("a36")
    boolean featured;
    /**
     * summary is also returned by getStreamUrl.
     */
    @SerializedName("a37")
    String summary;
    @SerializedName("a31")
    boolean pinned;
    @SerializedName("a35")
    boolean recording;
    @SerializedName("a40")
    boolean autoPlay;
    /**
     * priority is -1 until set or read from JSON. Being boxed, a JSON null makes it null, and
     * getPriority can then return null.
     */
    @SerializedName("a41")
    Integer priority = -1;
    /**
     * profile is a DismissState, separate from category. setProfile(DismissState) writes it and
     * getRestriction reads it, while getProfile returns category.
     */
    @SerializedName("a27")
    DismissState profile;

    public final boolean isVisible() {
        return visible;
    }

    public final void setSubtitle(String value) {
        subtitle = value;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void setSeatCount(Integer value) {
        seatCount = value;
    }

    public final boolean isArchived() {
        return archived;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isAutoPlay() {
        return autoPlay;
    }

    public final boolean isOpen() {
        return open;
    }

    public final boolean isRecording() {
        return recording;
    }

    /**
     * Scans members for one whose joinedAt equals id, which is the field Member.getId also
     * returns. A null list or null id gives false. Long.equals compares values, so distinct Long
     * objects holding 9 match. Example: with members whose joinedAt values are 5 and 9,
     * hasMember(9L) returns true on the second pass.
     */
    public final boolean hasMember(Long id) {
        if (members != null && id != null) {
            for (Member member : members) {
                // equals is called on id rather than on the member's field, so a member with a
                // null joinedAt simply does not match. A null entry in the list still throws when
                // its field is read.
                if (id.equals(member.joinedAt)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isPinned() {
        return pinned;
    }

    public final boolean isReady() {
        return ready;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isReported() {
        return reported;
    }

    public final boolean isModeTwo() {
        return mode == 2;
    }

    public final boolean isModeOne() {
        return mode == 1;
    }

    public final void setNotice(String value) {
        notice = value;
    }

    public final void setAnnouncement(String value) {
        announcement = value;
    }

    public final void setQuality(int value) {
        quality = value;
    }

    public final void setMuted(boolean value) {
        muted = value;
    }

    public final void setTagline(String value) {
        tagline = value;
    }

    public final void setVisible(boolean value) {
        visible = value;
    }

    public final void setPriority(Integer value) {
        priority = value;
    }

    public final void setLocked(boolean value) {
        locked = value;
    }

    public final void setLikeCount(Integer value) {
        likeCount = value;
    }

    public final void setArchived(boolean value) {
        archived = value;
    }

    public final void setHidden(boolean value) {
        hidden = value;
    }

    public final void setMaxUsers(Long value) {
        maxUsers = value;
    }

    public final String getNotice() {
        return notice;
    }

    /**
     * Sets stage to 1 whatever its current value, so a second call changes nothing.
     */
    public final void promoteStage() {
        stage = 1;
    }

    public final String getAnnouncement() {
        return announcement;
    }

    public final void setAutoPlay(boolean value) {
        autoPlay = value;
    }

    public final int getQuality() {
        return quality;
    }

    public final void setCoverUrl(String value) {
        coverUrl = value;
    }

    public final Integer getPriority() {
        return priority;
    }

    public final void setTopic(String value) {
        topic = value;
    }

    public final Integer getLikeCount() {
        return likeCount;
    }

    public final UserProfile getMetadata() {
        return metadata;
    }

    public final void setMetadata(UserProfile value) {
        metadata = value;
    }

    public final int getStage() {
        return stage;
    }

    public final void setBadges(MessageRecord[] value) {
        badges = value;
    }

    public final String getCoverUrl() {
        return coverUrl;
    }

    public final void setOpen(boolean value) {
        open = value;
    }

    public final String getTopic() {
        return topic;
    }

    public final void setRoomId(Long value) {
        roomId = value;
    }

    public final MessageRecord[] getBadges() {
        return badges;
    }

    public final void setLanguage(String value) {
        language = value;
    }

    public final Integer getViewerCount() {
        return viewerCount;
    }

    public final Long getRoomId() {
        return roomId;
    }

    public final void setRecording(boolean value) {
        recording = value;
    }

    /**
     * Stores the given list itself, not a copy, so later changes made through the caller's
     * reference show up in hasMember and getMembers.
     */
    public final void setMembers(ArrayList value) {
        members = value;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setViewerCount(Integer value) {
        viewerCount = value;
    }

    public final void setPinned(boolean value) {
        pinned = value;
    }

    public final List getMembers() {
        return members;
    }

    public final void setDurationMs(long value) {
        durationMs = value;
    }

    public final long getDurationMs() {
        return durationMs;
    }

    public final void setReady(boolean value) {
        ready = value;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final Order getCategory() {
        return category;
    }

    public final void setCategory(Order value) {
        category = value;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String value) {
        summary = value;
    }

    public final View getPreview() {
        return preview;
    }

    public final void setPreview(View value) {
        preview = value;
    }

    public final Long getHostId() {
        return hostId;
    }

    public final void setActive(boolean value) {
        active = value;
    }

    public final int getMode() {
        return mode;
    }

    public final void setHostId(Long value) {
        hostId = value;
    }

    // The host's profile ("person"); the room's settings are getRestriction.
    public final Order getProfile() {
        // Returns the same Order as getCategory, not the DismissState that
        // setProfile(DismissState) stores.
        return category;
    }

    /**
     * This overload writes category, while the DismissState overload writes profile. A bare null
     * argument matches both overloads and does not compile without a cast.
     */
    public final void setProfile(Order person) {
        category = person;
    }

    public final void setMode(int value) {
        mode = value;
    }

    public final Long getParentId() {
        return parentId;
    }

    public final void setReported(boolean value) {
        reported = value;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    /**
     * Stores what getRestriction returns; getProfile does not read this field.
     */
    public final void setProfile(DismissState value) {
        profile = value;
    }

    public final Integer getSeatCount() {
        return seatCount;
    }

    public final void setStartedAt(Timestamp value) {
        startedAt = value;
    }

    public final boolean isMuted() {
        return muted;
    }

    public final void setParentId(Long value) {
        parentId = value;
    }

    // Read under the names of the stream's keys, as parseStream fills them: id, profileId,
    // streamId, person, playUrl, streamKey, diamondCount, game, group.
    // id: the profile's, as its readers take it (a guest's player's id in LivePlayerController.start, which findSession matches with a user id; a tile's leave).
    public final Long getId() { return hostId; }
    /**
     * Like getId above, these read hostId, and setProfileId writes it, so setProfileId and
     * setHostId replace each other's value.
     */
    public final Long getProfileId() { return hostId; }
    public final void setProfileId(Long profileId) { this.hostId = profileId; }
    public final Long getPersonId() { return hostId; }
    public final Long getBroadcasterId() { return hostId; }
    public final Long getOwnerId() { return hostId; }
    public final Long getUserId() { return hostId; }
    /**
     * Returns parentId, the same value as getParentId.
     */
    public final Long getStreamId() { return parentId; }
    /**
     * These four return category, exactly as getCategory does.
     */
    public final Order getPerson() { return category; }
    public final Order getOwner() { return category; }
    public final Order getPlayer() { return category; }
    public final Order getSelectedProfile() { return category; }
    /**
     * getStreamUrl returns whatever setSummary last stored, and getStreamName returns whatever
     * setSubtitle last stored.
     */
    public final String getStreamUrl() { return summary; }
    public final String getStreamName() { return subtitle; }
    /**
     * Returns likeCount, the same boxed value getLikeCount returns.
     */
    public final Integer getDiamonds() { return likeCount; }
    /**
     * Writes coverUrl, so getCoverUrl afterwards returns the game string.
     */
    public final void setActiveGame(String game) { this.coverUrl = game; }
    /**
     * Returns metadata, the same object as getMetadata.
     */
    public final UserProfile getGroup() { return metadata; }
    // Whether viewers may not send media in the room ("blockMedia").
    boolean blockMedia;

    public final void setBlockMedia(boolean blockMedia) { this.blockMedia = blockMedia; }
    public final boolean isBlockMedia() { return blockMedia; }

    /**
     * Boxes the int into likeCount, replacing whatever setLikeCount or setBdcCount stored before.
     */
    public final void setDiamonds(int diamonds) { this.likeCount = diamonds; }

    // The room's keys under the app's names: hideCamera (audio only), protocol 1 (realtime),
    // diamondCount (bdc); preview is the room's render view.
    public final boolean isAudioOnly() { return open; }
    /**
     * True only when mode is exactly 1.
     */
    public final boolean isRealtime() { return isModeOne(); }
    /**
     * Writes the same likeCount field as setDiamonds and setLikeCount; the last call wins.
     */
    public final void setBdcCount(int bdc) { this.likeCount = bdc; }
    public final View getSurfaceView() { return preview; }
    // The coins the broadcaster starts the room with.
    Integer coinAmount;

    /**
     * Boxes the int into coinAmount, which stays null until this runs or Gson finds a key matching
     * the field name.
     */
    public final void setCoinAmount(int coinAmount) { this.coinAmount = coinAmount; }
    // The room's settings (wordgamePrivate), and whether the host favorited the viewer
    // ("favorited"), which lets them into a private word game.
    public final DismissState getRestriction() { return profile; }
    /**
     * Reads hidden, so it always agrees with isHidden and follows setHidden.
     */
    public final boolean isVerified() { return hidden; }
    // A listed room takes the person of the list entry it was opened from.
    public final void updateFrom(Order person) { this.category = person; }
}
