/*
 * Holds a record that Gson maps from keys a1 to a12: user, recipient, sender and thread ids, a
 * title and subject, sent and read timestamps, rank and priority values, a read flag and a nested
 * Order. getPerson returns that Order under a second name.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class Envelope extends BaseModel implements Serializable {

    private @SerializedName("a1") Long userId;
    private @SerializedName("a2") Long recipientId;
    private @SerializedName("a3") Long senderId;
    private @SerializedName("a4") Integer rank;
    private @SerializedName("a5") String title;
    private @SerializedName("a6") Timestamp sentAt;
    private @SerializedName("a7") Timestamp readAt;
    private @SerializedName("a8") Long threadId;
    private @SerializedName("a9") Integer priority;
    // This field is primitive, so an absent JSON key leaves it false. The boxed fields such as
    // rank and priority stay null when their keys are absent.
    private @SerializedName("a10") boolean read;
    private @SerializedName("a11") String subject;
    // Package-private, unlike the fields above it, so code in this package can read it directly as
    // well as through getOrder and getPerson.
    @SerializedName("a12") Order order;

    public Envelope() {}

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public final void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public final Integer getRank() {
        return rank;
    }

    public final void setRank(Integer rank) {
        this.rank = rank;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSubject() { return subject; }

    public final void setSubject(String subject) { this.subject = subject; }

    public final Timestamp getSentAt() {
        return sentAt;
    }

    public final void setSentAt(Timestamp sentAt) {
        this.sentAt = sentAt;
    }

    public final void setReadAt(Timestamp readAt) {
        this.readAt = readAt;
    }

    public final void setThreadId(Long threadId) { this.threadId = threadId; }

    public final Order getOrder() { return order; }

    public final void setOrder(Order order) { this.order = order; }

    public final void setRead(boolean read) { this.read = read; }

    public final Integer getPriority() {
        return priority;
    }

    public final void setPriority(Integer priority) {
        this.priority = priority;
    }

    // The int argument is ignored; every field keeps its default.
    public Envelope(int i) {}

    // The person the entry is about.
    public final Order getPerson() { return getOrder(); }
}
