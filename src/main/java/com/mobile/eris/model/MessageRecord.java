package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Fields map to the keys "a1" to "a8". A key missing from the JSON leaves its field null, or 0 for
 * status.
 */
public class MessageRecord extends BaseModel implements Serializable {
	
	@SerializedName("a1") Long ownerId;
	@SerializedName("a2") Long peerId;
	@SerializedName("a3") Long threadId;
	@SerializedName("a4") String title;	
	@SerializedName("a5") String body;
	@SerializedName("a6") int status;
	@SerializedName("a7") Timestamp createdAt;	
	@SerializedName("a8") OrderSummary author;
	
	public MessageRecord() {}

	public final OrderSummary getAuthor() { return author; }

	public final String getBody() { return body; }
	public final Long getThreadId() { return threadId; }
	public final String getTitle() { return title; }
	
	public final void setCreatedAt(Timestamp createdAt) { this.createdAt = createdAt; }
	public final void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
	public final void setStatus(int status) { this.status = status; }

	public final void setAuthor(OrderSummary author) { this.author = author; }
	public final void setBody(String body) { this.body = body; }
	public final void setThreadId(Long threadId) { this.threadId = threadId; }	
	public final void setPeerId(Long peerId) { this.peerId = peerId; }
	public final void setTitle(String title) { this.title = title; }

	/**
	 * Does nothing, so every field keeps its Java default.
	 */
	public MessageRecord(int i) {}

	// A stream guest under the names of its keys (parseStreamGuest): streamKey, playUrl, and the
	// guest's profileId, which owns the guest's stream as LiveRoom.getOwnerId does (the ownerId
	// field holds the guest entry's own id).
	public final String getStreamName() { return title; }
	public final String getStreamUrl() { return body; }
	public final Long getOwnerId() { return threadId; }
}
