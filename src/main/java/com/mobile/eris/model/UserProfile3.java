/*
 * Stores a user profile as Gson maps it under keys a1 to a13, running from the ids and nickname
 * through bio, score, rank, status and motto. Only the user id, city, status and motto have
 * getters under their own names; the other fields are filled by Gson or by setters, and ownerId,
 * age and rank have neither a getter nor a setter. The accessors at the end reuse these same
 * fields under other names, so a media file and a profile share one set of storage. Both
 * constructors leave every field null.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class UserProfile3 extends BaseModel implements Serializable {
    @SerializedName("a1")
    Long userId;
    @SerializedName("a2")
    Long ownerId;
    @SerializedName("a3")
    String nickname;
    @SerializedName("a4")
    String avatarUrl;
    @SerializedName("a5")
    String city;
    @SerializedName("a6")
    Integer age;
    @SerializedName("a7")
    Timestamp birthday;
    @SerializedName("a8")
    String bio;
    @SerializedName("a9")
    Long     lastSeenId;
    @SerializedName("a10")
    Integer score;
    @SerializedName("a11")
    Integer rank;
    @SerializedName("a12")
    String status;
    @SerializedName("a13")
    String motto;

    public UserProfile3() {
    }

    public final Long getUserId() {
        return this.userId;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getMotto() {
        return this.motto;
    }

    public final void setBirthday(Timestamp birthday) {
        this.birthday = birthday;
    }

    public final void setBio(String bio) {
        this.bio = bio;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setLastSeenId(Long lastSeenId) {
        this.lastSeenId = lastSeenId;
    }

    public final void setScore(Integer score) {
        this.score = score;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setMotto(String motto) {
        this.motto = motto;
    }

    public UserProfile3(int unused) {
    }

    // A media file under the names of its keys (id, fileName, fileType, indicator, status), as
    // parseMediaFile fills it.
    public final Long getId() { return userId; }
    /**
     * Returns nickname, so setNickname and getPath read and write the same value.
     */
    public final String getPath() { return nickname; }
    /**
     * Returns avatarUrl, the field that setAvatarUrl writes.
     */
    public final String getType() { return avatarUrl; }
    /**
     * Returns city, so it always equals getCity.
     */
    public final String getSubType() { return city; }
    /**
     * Writes status, so getStatus afterwards returns the approval state set here.
     */
    public final void setApprovalState(String approvalState) { this.status = approvalState; }
}
