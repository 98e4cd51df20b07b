/*
 * Holds one user record as Gson maps it from short JSON keys, with plain getters and setters and
 * no other logic. Most extra methods are second names over the same fields. The id-style accessors
 * share joinedAt, gender and sex share city, coi, date of birth and profile data share phone, and
 * age shares signature. Writing through any one name therefore changes what all the others return.
 * A handful of fields have no @SerializedName and are set directly by callers.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Member extends BaseModel implements Serializable {
    /**
     * memberId is reachable as getLocalId and setLocalId as well. It is not the id that getId
     * returns.
     */
    @SerializedName("a1")
    Long memberId;
    @SerializedName("a2")
    String name;
    @SerializedName("a3")
    String address;
    /**
     * Every id-style accessor reads or writes joinedAt: getId, getUserId, getProfileId,
     * getPersonId, getPlayerId, getKey, key, getHost and their setters. LiveRoom.hasMember also
     * matches against it.
     */
    @SerializedName("a4")
    Long joinedAt;
    /**
     * updatedAt is also read and written as the profile photo id.
     */
    @SerializedName("a5")
    Long updatedAt;
    /**
     * points is also read and written as the avatar id.
     */
    @SerializedName("a6")
    Long points;
    /**
     * city doubles as the gender, so setGender and setCity overwrite each other.
     */
    @SerializedName("a7")
    String city;
    @SerializedName("a8")
    String country;
    /**
     * signature doubles as the age, written by setAge as well as setSignature.
     */
    @SerializedName("a9")
    String signature;
    /**
     * bio is also returned by getAttachments.
     */
    @SerializedName("a10")
    String bio;
    /**
     * website doubles as the country code, written by setCountryCode and read by getCountryCode.
     */
    @SerializedName("a11")
    String website;
    /**
     * verified changes only through markVerified, which takes the new value as its argument.
     */
    @SerializedName("a12")
    boolean verified;
    @SerializedName("a13")
    boolean premium;
    @SerializedName("a14")
    boolean blocked;
    /**
     * markOnline can only set online to true; nothing here sets it back to false.
     */
    @SerializedName("a15")
    boolean online;
    @SerializedName("a16")
    boolean muted;
    @SerializedName("a17")
    Long balance;
    @SerializedName("a18")
    int level;
    @SerializedName("a19")
    boolean admin;
    @SerializedName("a20")
    boolean following;
    @SerializedName("a21")
    int experience = 0;
    @SerializedName("a22")
    Integer score;
    @SerializedName("a23")
    String remark;
    /**
     * role is returned by both getRole and getStorage.
     */
    @SerializedName("a24")
    UploadFile role;
    /**
     * status is also returned by getType.
     */
    @SerializedName("a25")
    String status;
    /**
     * valid starts true, so a member read from JSON without this key counts as valid. Gson builds
     * the member through its implicit no-argument constructor, which keeps the initializer.
     */
    @SerializedName("a26")
    boolean valid = true;
    @SerializedName("a29")
    String alias;
    @SerializedName("a31")
    String email;
    /**
     * The default is 60000 ms. It is a primitive, so a JSON null leaves the default in place.
     */
    @SerializedName("a27")
    long timeoutMs = 60000L;
    /**
     * The list is meant to hold Seat objects, but setSeats takes a raw ArrayList, so element types
     * are not checked when it is set.
     */
    @SerializedName("a33")
    @RuntimeMarker
    List<Seat> seats;
    @SerializedName("a32")
    Long lastSeen;
    @SerializedName("a28")
    String nickname;
    /**
     * phone is shared by setPhone, setCoi and setProfileData, and read by getPhone, getCoi and
     * getDateOfBirth, so the last of those setters to run wins.
     */
    @SerializedName("a30")
    String phone;

    public final boolean isAdmin() {
        return admin;
    }

    public final boolean isMuted() {
        return muted;
    }

    public final boolean isFollowing() {
        return following;
    }

    public final boolean isBlocked() {
        return blocked;
    }

    public final boolean isPremium() {
        return premium;
    }

    public final boolean isValid() {
        return valid;
    }

    public final void setSignature(String value) {
        signature = value;
    }

    public final void setLevel(int value) {
        level = value;
    }

    /**
     * Sets online to true whatever it was, so repeating the call changes nothing.
     */
    public final void markOnline() {
        online = true;
    }

    public final void setBalance(Long value) {
        balance = value;
    }

    public final void markVerified(boolean value) {
        verified = value;
    }

    public final void setPoints(Long value) {
        points = value;
    }

    public final void setAdmin(boolean value) {
        admin = value;
    }

    public final void setBio(String value) {
        bio = value;
    }

    public final void setPhone(String value) {
        phone = value;
    }

    public final void setWebsite(String value) {
        website = value;
    }

    public final void setScore(Integer value) {
        score = value;
    }

    public final void setMuted(boolean value) {
        muted = value;
    }

    public final void setCity(String value) {
        city = value;
    }

    public final void setCountry(String value) {
        country = value;
    }

    public final void setFollowing(boolean value) {
        following = value;
    }

    public final void setBlocked(boolean value) {
        blocked = value;
    }

    public final void setMemberId(Long value) {
        memberId = value;
    }

    public final void setNickname(String value) {
        nickname = value;
    }

    public final void setEmail(String value) {
        email = value;
    }

    public final void setRole(UploadFile value) {
        role = value;
    }

    public final String getSignature() {
        return signature;
    }

    public final void setStatus(String value) {
        status = value;
    }

    public final int getLevel() {
        return level;
    }

    public final void setAddress(String value) {
        address = value;
    }

    public final Long getBalance() {
        return balance;
    }

    public final void setName(String value) {
        name = value;
    }

    public final Long getPoints() {
        return points;
    }

    public final void setTimeoutMs(long value) {
        timeoutMs = value;
    }

    public final String getBio() {
        return bio;
    }

    /**
     * Only ever sets premium to true.
     */
    public final void markPremium() {
        premium = true;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setValid(boolean value) {
        valid = value;
    }

    public final String getWebsite() {
        return website;
    }

    public final void setAlias(String value) {
        alias = value;
    }

    public final String getName() {
        return name;
    }

    public final Integer getScore() {
        return score;
    }

    public final void setJoinedAt(Long value) {
        joinedAt = value;
    }

    public final String getCity() {
        return city;
    }

    public final void setUpdatedAt(Long value) {
        updatedAt = value;
    }

    public final String getCountry() {
        return country;
    }

    /**
     * Keeps the given list itself, so later edits to it show through getSeats.
     */
    public final void setSeats(ArrayList value) {
        seats = value;
    }

    public final Long getMemberId() {
        return memberId;
    }

    public final void setLastSeen(Long value) {
        lastSeen = value;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setExperience(int value) {
        experience = value;
    }

    public final String getEmail() {
        return email;
    }

    public final void setRemark(String value) {
        remark = value;
    }

    // The member's stored media (the role's upload record).
    public final UploadFile getStorage() {
        // Returns the same UploadFile as getRole.
        return role;
    }

    public final UploadFile getRole() {
        return role;
    }

    public final String getStatus() {
        return status;
    }

    public final String getAddress() {
        return address;
    }

    public final long getTimeoutMs() {
        return timeoutMs;
    }

    public final String getAlias() {
        return alias;
    }

    public final Long getJoinedAt() {
        return joinedAt;
    }

    public final Long getUpdatedAt() {
        return updatedAt;
    }

    public final List getSeats() {
        return seats;
    }

    public final Long getLastSeen() {
        return lastSeen;
    }

    public final int getExperience() {
        return experience;
    }

    public final String getRemark() {
        return remark;
    }

    public final boolean isOnline() {
        return online;
    }

    public final boolean isVerified() {
        return verified;
    }

    // Set by the code that builds a member for a room; no key carries them.
    Long roomId;
    Long historyId;
    boolean owner;
    boolean anonymous;

    // The app reads a member under the names of the tags it comes in (<pr>, <ph>, <pa>, <ge>, <coi>,
    // <bage>, <bccode>); ActivityActionHandler and TeamJson show which field holds each.
    public final Long getId() { return joinedAt; }
    /**
     * Writes joinedAt, as setUserId, setProfileId and setJoinedAt also do; whichever runs last
     * wins.
     */
    public final void setId(Long id) { this.joinedAt = id; }
    public final Long getUserId() { return joinedAt; }
    public final void setUserId(Long userId) { this.joinedAt = userId; }
    public final Long getProfileId() { return joinedAt; }
    public final Long getPersonId() { return joinedAt; }
    public final Long getPlayerId() { return joinedAt; }
    /**
     * getKey and key both return joinedAt, the same value as getId.
     */
    public final Long getKey() { return joinedAt; }
    public final Long key() { return joinedAt; }
    /**
     * The profile photo id is updatedAt, the same value getUpdatedAt returns. The setter boxes its
     * long, so the field is non-null after the call.
     */
    public final Long getProfilePhotoId() { return updatedAt; }
    public final void setProfilePhotoId(long profilePhotoId) { this.updatedAt = profilePhotoId; }
    /**
     * The avatar id is points, the same value getPoints returns.
     */
    public final Long getAvatarId() { return points; }
    public final void setAvatarId(long avatarId) { this.points = avatarId; }
    /**
     * getGender and getSex both return city, whatever setCity or setGender last stored.
     */
    public final String getGender() { return city; }
    public final String getSex() { return city; }
    /**
     * Returns phone, as getPhone and getDateOfBirth also do.
     */
    public final String getCoi() { return phone; }
    /**
     * Returns signature, as getSignature also does.
     */
    public final String getAge() { return signature; }
    /**
     * Returns website, as getWebsite also does.
     */
    public final String getCountryCode() { return website; }
    /**
     * Both return name, the same value as getName.
     */
    public final String getUserName() { return name; }
    public final String getCharacterName() { return name; }
    /**
     * Returns memberId, the same value as getMemberId.
     */
    public final Long getLocalId() { return memberId; }
    public final void setLocalId(Long localId) { this.memberId = localId; }
    public final void setRoomId(long roomId) { this.roomId = roomId; }
    public final void setHistoryId(long historyId) { this.historyId = historyId; }
    public final void setOwner(boolean owner) { this.owner = owner; }
    public final void setAnonymous(boolean anonymous) { this.anonymous = anonymous; }

    // The member's id, as the team lists (MatchScreen) compare their members with a user's id; and
    // the country code (<bccode>).
    public final Long getHost() { return joinedAt; }
    /**
     * Writes website, so getWebsite and getCountryCode both return the code afterwards.
     */
    public final void setCountryCode(String countryCode) { this.website = countryCode; }

    // Written under the names of the member's tags (nm_profileid, nm_age, nm_gender, nm_coi), which
    // parseMember and buildMemberXml keep in joinedAt, signature, city and phone.
    public final void setProfileId(long profileId) { this.joinedAt = profileId; }
    /**
     * Writes signature, so getSignature returns the age afterwards.
     */
    public final void setAge(String age) { this.signature = age; }
    /**
     * Writes city, so getCity returns the gender afterwards.
     */
    public final void setGender(String gender) { this.city = gender; }
    public final void setCoi(String coi) { this.phone = coi; }
    /**
     * Writes phone just as setCoi and setPhone do; the parameter name does not change the target.
     */
    public final void setProfileData(String coi) { this.phone = coi; }
    // A team request's second line: its city (cit) and country (cou), as TeamJson fills them.
    public final String getAttachments() { return bio; }
    /**
     * Returns phone, the same value as getCoi and getPhone.
     */
    public final String getDateOfBirth() { return phone; }
    // A room message member (createMember): the raw text, the message and the flags.
    public final String getPayload() { return address; }
    /**
     * getText returns remark and getType returns status, the same values as getRemark and
     * getStatus.
     */
    public final String getText() { return remark; }
    public final String getType() { return status; }

    // The member's profile version (a chat row is filtered again when it differs) and the member's
    // media url; no parser fills them yet.
    Long version;
    String mediaUrl;

    public final Long getVersion() { return version; }
    public final void setVersion(Long version) { this.version = version; }
    public final String getMediaUrl() { return mediaUrl; }
    public final void setMediaUrl(String mediaUrl) { this.mediaUrl = mediaUrl; }

}
