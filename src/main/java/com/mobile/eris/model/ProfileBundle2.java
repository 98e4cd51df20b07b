/*
 * Bundles a header Order, an array of Post, an AccountRecord and a PrivacySettings from Gson keys
 * a1 to a5, and exposes each one under a second name. getMessages and setMessages share the
 * thumbnails array, getTranslateInfo and setTranslateInfo share details, getPerson shares header
 * and getRelation shares privacy, so a write through either name is seen through the other.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileBundle2 extends BaseModel implements Serializable {

	@SerializedName("a1") Order header;
	@SerializedName("a2") Post[] thumbnails;
	@SerializedName("a3") AccountRecord details;
	@SerializedName("a4") PrivacySettings privacy;
	@SerializedName("a5") boolean hidden;
	
	public ProfileBundle2() {}

	public final Post[] getThumbnails() { return thumbnails; }
	/** The posts of a chat page, read under this name by the chat screens. */
	public final Post[] getMessages() { return thumbnails; }
	public final Order getHeader() { return header; }
	public final PrivacySettings getPrivacy() { return privacy; }
	public final AccountRecord getDetails() { return details; }
	
	public final void setThumbnails(Post[] thumbnails) { this.thumbnails = thumbnails; }
	public final void setHeader(Order header) { this.header = header; }
	public final void setPrivacy(PrivacySettings privacy) { this.privacy = privacy; }	
	public final void setDetails(AccountRecord details) { this.details = details; }

	public ProfileBundle2(int i) {}

    // Read under the names the app uses for a conversation's parts.
    public final Order getPerson() { return header; }
    public final AccountRecord getTranslateInfo() { return details; }
    /**
     * Replaces the same details object that getDetails returns.
     */
    public final void setTranslateInfo(AccountRecord translateInfo) { this.details = translateInfo; }
    /**
     * Replaces the same array that getThumbnails returns.
     */
    public final void setMessages(Post[] messages) { this.thumbnails = messages; }
    public final PrivacySettings getRelation() { return privacy; }
}
