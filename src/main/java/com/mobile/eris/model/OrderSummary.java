/*
 * Holds a smaller copy of an Order that Gson maps from keys a1 to a12; the copying constructor
 * builds it from an Order, and toOrder turns it back into one. The accessible flag is computed
 * once from Order.isAccessible at copy time and then stored, and toOrder hands it back as the
 * Order's pinned flag. The status and current-user tests compare status strings and the session
 * user as Order does.
 */
package com.mobile.eris.model;

import app.ui4.AppSession;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderSummary extends BaseModel implements Serializable {

    @SerializedName("a1") Long userId;
    @SerializedName("a2") String identifier;
    @SerializedName("a3") String name;
    @SerializedName("a4") int age;
    @SerializedName("a5") Long parentId = null;
    @SerializedName("a6") Long creatorId = null;
    @SerializedName("a7") String status;
    @SerializedName("a8") String city;
    @SerializedName("a9") String message;
    @SerializedName("a10") String region;
    @SerializedName("a11") boolean accessible;
    @SerializedName("a12") int grade;

    public OrderSummary() {}

    /**
     * Requires order.getAge() to be non-null, since the Integer is unboxed into the int field.
     * grade is checked for null instead and stays 0 when the order has none.
     */
    public OrderSummary(Order order) {
        userId = order.getUserId();
        parentId = order.getParentId();
        creatorId = order.getCreatorId();
        age = order.getAge();
        name = order.getName();
        identifier = order.getIdentifier();
        status = order.getStatus();
        message = order.getMessage();
        region = order.getRegion();
        city = order.getCity();
        if (order.getGrade() != null) {
            grade = order.getGrade();
        }
        // This is a snapshot: later changes to the session user or to the order do not update it.
        accessible = order.isAccessible();
    }

    public final Long getUserId() { return userId; }
    public final void setUserId(Long userId) { this.userId = userId; }
    public final void setParentId(Long parentId) { this.parentId = parentId; }
    public final void setCreatorId(Long creatorId) { this.creatorId = creatorId; }
    public final String getName() { return name; }
    public final void setName(String name) { this.name = name; }
    public final void setIdentifier(String identifier) { this.identifier = identifier; }
    public final int getAge() { return age; }
    public final void setAge(int age) { this.age = age; }
    public final void setGrade(int grade) { this.grade = grade; }
    public final void setStatus(String status) { this.status = status; }
    public final boolean isGuest() { return "X".equals(status); }
    public final boolean isCurrentUser() { return userId != null && AppSession.instance.userProfile != null && AppSession.instance.userProfile.profile != null && userId.equals(AppSession.instance.userProfile.profile.userId); }
    public final boolean isRejected() { return "R".equals(status); }
    public final boolean isAccessible() { return this.accessible; }
    public final void setAccessible(boolean accessible) { this.accessible = accessible; }
    public final String getCity() { return city; }
    public final void setCity(String city) { this.city = city; }
    public final void setRegion(String region) { this.region = region; }
    public final String getMessage() { return message; }
    public final void setMessage(String message) { this.message = message; }
    /**
     * In the round trip, a summary with accessible true gives an Order with pinned true, so that
     * Order's isAccessible returns true for any session user. With accessible false, the Order
     * falls back to its session-user check. A grade that was null in the original comes back as 0.
     */
    public final Order toOrder() {
        Order order = new Order();
        order.setUserId(userId);
        order.setParentId(parentId);
        order.setCreatorId(creatorId);
        order.setAge(age);
        order.setName(name);
        order.setIdentifier(identifier);
        order.setStatus(status);
        order.setMessage(message);
        order.setRegion(region);
        order.setCity(city);
        order.setGrade(grade);
        order.setPinned(accessible);
        return order;
    }

    // Read under the names of the server's keys, as parseBasicPerson fills them.
    public final Long getProfileId() { return userId; }
    public final boolean isCancelled() { return "G".equals(status); }
}
