/*
 * Pairs an int kind with an array of UserProfile children, a StreamConfig payload and a label
 * string, filled from Gson keys a1 to a4. The int constructor ignores its argument.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayloadWrapper extends BaseModel implements Serializable {

	@SerializedName("a1") int kind;
	@SerializedName("a2") UserProfile[] children;	
	@SerializedName("a3") StreamConfig payload;
	@SerializedName("a4")  String label;

	public PayloadWrapper() {}	
	public final StreamConfig getPayload() { return payload; }
	public final UserProfile[] getChildren() { return children; }
	public final int getKind() { return kind; }
	
	public final void setPayload(StreamConfig payload) { this.payload = payload; }	
	public final void setChildren(UserProfile[] children) { this.children = children; }
	public final void setKind(int kind) { this.kind = kind; }

	public PayloadWrapper(int i) {}
}
