/*
 * Holds a person's profile or a match record, which Gson maps from keys a1 to a13. A second set of
 * setters writes match data into the same fields. remark, verified, self and tags have setters but
 * no getters here, so those values leave the object only through serialization.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileInfo extends BaseModel implements Serializable {

    /**
     * userId and groupId are separate Long keys (a1 and a2), and setProfileId writes groupId, not
     * userId.
     */
    @SerializedName("a1") Long userId;

    @SerializedName("a3") String name;

    @SerializedName("a2") Long groupId;

    @SerializedName("a5") String nickname;

    @SerializedName("a6") String city;

    @SerializedName("a7") String district;

    @SerializedName("a8") String street;

    @SerializedName("a9") String remark;

    /**
     * verified, active and enabled are primitives, so missing keys read as false.
     */
    @SerializedName("a10") boolean verified;

    /**
     * Stored as a Long number rather than a Timestamp, unlike the other models, and both setTime
     * and setTimestamp write it.
     */
    @SerializedName("a11") Long timestamp;

    @SerializedName("a12") boolean active;

    @SerializedName("a4") Long code;

    @SerializedName("a13") boolean enabled;

    public ProfileInfo() { }

    public final String getCity() {

        return this.city;

    }

    public final String getDistrict() {

        return this.district;

    }

    public final String getStreet() {

        return this.street;

    }

    public final Long getTimestamp() {

        return this.timestamp;

    }

    public final String getNickname() {

        return this.nickname;

    }

    public final Long getUserId() {

        return this.userId;

    }

    public final Long getGroupId() {

        return this.groupId;

    }

    public final String getName() {

        return this.name;

    }

    public final Long getCode() {

        return this.code;

    }

    public final boolean isEnabled() {

        return this.enabled;

    }

    public final boolean isActive() {

        return this.active;

    }

    public final void setCity(String city) {

        this.city = city;

    }

    public final void setVerified(boolean verified) {

        this.verified = verified;

    }

    public final void setDistrict(String district) {

        this.district = district;

    }

    public final void setStreet(String street) {

        this.street = street;

    }

    public final void setTimestamp(Long timestamp) {

        this.timestamp = timestamp;

    }

    public final void setNickname(String nickname) {

        this.nickname = nickname;

    }

    public final void setEnabled(boolean enabled) {

        this.enabled = enabled;

    }

    public final void setUserId(Long userId) {

        this.userId = userId;

    }

    public final void setName(String str) {

        this.name = str;

    }

    public final void setGroupId(Long groupId) {

        this.groupId = groupId;

    }

    public final void setCode(Long code) {

        this.code = code;

    }

    /**
     * The argument is named available, but it sets active, which isActive reads.
     */
    public final void setActive(boolean available) {

        this.active = available;

    }

    public final void setRemark(String remark) {

        this.remark = remark;

    }

    /**
     * Ignores its int and sets nothing, like the no-argument constructor.
     */
    public ProfileInfo(int i) { }

    // A match is written under the person's names; MatchesAdapter.toPersonModel reads each back:
    // city holds the age, nickname the gender, street the country code, code the photo id,
    // groupId the person's id.
    public final void setAge(String age) { this.city = age; }
    public final void setGender(String gender) { this.nickname = gender; }
    public final void setCountryCode(String countryCode) { this.street = countryCode; }
    public final void setProfilePhotoId(Long profilePhotoId) { this.code = profilePhotoId; }
    public final void setProfileId(Long profileId) { this.groupId = profileId; }
    /**
     * Boxes the primitive long, so timestamp is non-null after this call even though it is a Long.
     */
    public final void setTime(long time) { this.timestamp = time; }
    /**
     * Writes remark, the same field setRemark writes; this class has no getter for it.
     */
    public final void setDescription(String description) { this.remark = description; }

    // Whether the match was reported from the user's own side, and the tags chosen for it.
    boolean self;
    String tags;

    public final void setSelf(boolean self) { this.self = self; }
    public final void setTags(String tags) { this.tags = tags; }
}
