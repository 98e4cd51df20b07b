/*
 * Holds a user's contact details, status and account flags, which Gson fills from JSON through
 * each @SerializedName key, plus gift fields that have no such key. The hidden, locked, premium
 * and deleted flags have no setters. hideAccount, lockAccount or prepareForSend, enablePremium and
 * deleteAccount only turn those flags on. The verified and active flags take either value through
 * their setters.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile2 extends BaseModel implements Serializable {

    @SerializedName("a1")
    String name;

    @SerializedName("a2")
    String email;

    @SerializedName("a3")
    String phone;

    @SerializedName("a4")
    String address;

    @SerializedName("a5")
    String city;

    @SerializedName("a6")
    boolean verified;

    @SerializedName("a7")
    boolean active;

    @SerializedName("a8")
    boolean hidden;

    /**
     * Starts false; only deleteAccount or deserialization sets it, and no method here clears it.
     */
    @SerializedName("a9")
    boolean deleted;

    @SerializedName("a10")
    boolean locked;

    @SerializedName("a11")
    boolean premium;

    /**
     * A nested StatusCode read from the JSON value under this key; it is null when the key is
     * absent.
     */
    @SerializedName("a12")
    Lookups.StatusCode status;

    public UserProfile2() {
        super();
    }

    public final Lookups.StatusCode getStatus() {
        return status;
    }

    public final String getName() {
        return name;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getEmail() {
        return email;
    }

    public final String getAddress() {
        return address;
    }

    public final String getCity() {
        return city;
    }

    public final boolean isPremium() {
        return premium;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isVerified() {
        return verified;
    }

    public final boolean isDeleted() {return deleted; }

    public final void setStatus(Lookups.StatusCode status) {
        this.status = status;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets hidden to true whatever its previous value; calling it again changes nothing, and
     * isHidden then returns true.
     */
    public final void hideAccount() {
        this.hidden = true;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Writes the same locked field as prepareForSend, so after either call isLocked returns true.
     */
    public final void lockAccount() {
        this.locked = true;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * One-way like the other flag methods: premium becomes true, and nothing in this class turns
     * it back.
     */
    public final void enablePremium() {
        this.premium = true;
    }

    // A trial's queued half-price gift goes out marked: the locked flag is the third field of the
    // gift data GiftPanel sends ("cost@key@true").
    public final void prepareForSend() {
        this.locked = true;
    }

    public final void deleteAccount() {
        this.deleted = true;
    }

    /**
     * Leaves every field at its Java default, the same as the no-arg constructor.
     */
    public UserProfile2(int i) {
    }


    // A gift's title, type, group, description and animation, which a trial's queued copy keeps
    // (TrialDialog.queueGift); no parser fills them yet.
    String title;
    /**
     * These five strings start null on each instance and change only through their setters below.
     */
    String type;
    String group;
    String description;
    String animation;

    public final String getTitle() { return title; }
    public final void setTitle(String title) { this.title = title; }
    public final String getType() { return type; }
    public final void setType(String type) { this.type = type; }
    public final String getGroup() { return group; }
    public final void setGroup(String group) { this.group = group; }
    public final String getDescription() { return description; }
    public final void setDescription(String description) { this.description = description; }
    public final String getAnimation() { return animation; }
    public final void setAnimation(String animation) { this.animation = animation; }

}
