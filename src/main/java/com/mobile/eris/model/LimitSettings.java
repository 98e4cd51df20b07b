/*
 * Gson model of a flag and three Integer values under keys a1 to a4. The lower block reads and
 * writes the same four fields under other names, so each count shares its storage with a limit:
 * setting the follower count changes limitA, and getOutgoing returns that same value.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LimitSettings extends BaseModel implements Serializable {
    /**
     * A primitive, so a missing key reads as false; isLocked below returns this same flag.
     */
    @SerializedName("a1")
    boolean active;

    @SerializedName("a2")
    Integer limitA;

    @SerializedName("a3")
    Integer limitB;

    @SerializedName("a4")
    Integer limitC;

    public LimitSettings() {}

    public Integer getLimitA() {
        return limitA;
    }

    public Integer getLimitB() {
        return limitB;
    }

    public Integer getLimitC() {
        return limitC;
    }


    public boolean isActive() {
        return active;
    }

    public void setLimitA(Integer limitA) {
        this.limitA = limitA;
    }

    public void setLimitB(Integer limitB) {
        this.limitB = limitB;
    }

    public void setLimitC(Integer limitC) {
        this.limitC = limitC;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public LimitSettings(int i) {}

    // The follow counts under the names of their keys (follDTO: followerCount, followingCount,
    // friendCount, hideList), as parsePerson fills them.
    public Integer getFollowerCount() { return limitA; }
    /**
     * The int setters box into the Integer fields, so a count is non-null once set, while any
     * getter can return null before then.
     */
    public void setFollowerCount(int followerCount) { this.limitA = followerCount; }
    public Integer getFollowingCount() { return limitB; }
    public void setFollowingCount(int followingCount) { this.limitB = followingCount; }
    public Integer getFriendCount() { return limitC; }
    public void setFriendCount(int friendCount) { this.limitC = friendCount; }
    public boolean isLocked() { return active; }
    // The counts of the lists the relation screen opens: type 0 (friends) and type 2 (followers).
    public Integer getIncoming() { return limitC; }
    /**
     * Outgoing shares limitA with the follower count, and incoming above shares limitC with the
     * friend count.
     */
    public Integer getOutgoing() { return limitA; }
}
