/*
 * Holds ten Integer counters that Gson binds to JSON keys, plus two boolean flags without
 * @SerializedName. The constructor zeroes every counter, so each getter gives 0 rather than null
 * until a setter or the JSON replaces it. Two aliases at the end reuse counters: the unread count
 * lives in score and the game count in wins.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MatchStats extends BaseModel implements Serializable {

    @SerializedName("a9")
    Integer streak;
    @SerializedName("a6")
    Integer fouls;
    @SerializedName("a3")
    Integer losses;
    @SerializedName("a8")
    Integer rank;

    @SerializedName("a10")
    Integer bonus;

    @SerializedName("a5")
    Integer goals;

    @SerializedName("a1")
    Integer score;

    @SerializedName("a7")
    Integer points;

    @SerializedName("a4")
    Integer draws;

    @SerializedName("a2")
    Integer wins;

    /**
     * Because the field is static, one value is shared by every instance; Gson leaves static
     * fields out by default, so the key above does not map onto it.
     */
    @SerializedName("a11")
    static Long seasonId = 0L;

    /**
     * Gson builds instances through this no-arg constructor, so keys missing from the JSON leave
     * their counters at 0.
     */
    public MatchStats() {
        this.score = 0;
        this.wins = 0;
        this.losses = 0;
        this.draws = 0;
        this.goals = 0;
        this.fouls = 0;
        this.points = 0;
        this.rank = 0;
        this.streak = 0;
        this.bonus = 0;
    }

    public final Integer getLosses() {
        return this.losses;
    }

    public final Integer getGoals() {
        return this.goals;
    }

    public final Integer getStreak() {
        return this.streak;
    }

    public final Integer getScore() {
        return this.score;
    }

    public final Integer getBonus() {
        return this.bonus;
    }

    public final Integer getPoints() {
        return this.points;
    }

    public final void setLosses(Integer losses) {
        this.losses = losses;
    }

    public final void setWins(Integer wins) {
        this.wins = wins;
    }

    public final void setFouls(Integer fouls) {
        this.fouls = fouls;
    }

    public final void setGoals(Integer goals) {
        this.goals = goals;
    }

    public final void setStreak(Integer streak) {
        this.streak = streak;
    }

    public final void setRank(Integer rank) {
        this.rank = rank;
    }

    public final void setDraws(Integer draws) {
        this.draws = draws;
    }

    public final void setScore(Integer score) {
        this.score = score;
    }

    public final void setBonus(Integer bonus) {
        this.bonus = bonus;
    }

    public final void setPoints(Integer points) {
        this.points = points;
    }

    // The unread messages count ("messageCount"), as NotificationBadge fills it.
    public final Integer getUnreadMessageCount() { return score; }
    /**
     * Writes score, the field that both getScore and getUnreadMessageCount read, so
     * setUnreadCount(3) makes both return 3; the int is boxed when stored.
     */
    public final void setUnreadCount(int unreadCount) { this.score = unreadCount; }
    // The second bottom-bar counter ("chatCount"), as NotificationBadge fills it.
    public final Integer getGameCount() { return wins; }

    // Whether calls are offered in chats, and whether the session is disabled (no read receipts
    // are sent then); no parser fills them yet.
    boolean callEnabled;
    boolean disabled;
    /**
     * Both flags start false on each new instance, and only their setters here change them.
     */
    public final boolean isCallEnabled() { return callEnabled; }
    public final void setCallEnabled(boolean callEnabled) { this.callEnabled = callEnabled; }
    public final boolean isDisabled() { return disabled; }
    public final void setDisabled(boolean disabled) { this.disabled = disabled; }
}
