/*
 * Carries a reply as a success flag, a message, a JSONObject, an Object array, a nullable count
 * and a ready flag under Gson keys a1 to a6. Each alias getter at the end reads a field that an
 * earlier getter already exposes, so getJson, getData, getBody and getExtras return the same
 * JSONObject, and setExtras changes all four. In the same way, getValues shares the items array
 * and getMessage shares label. The int constructor ignores its argument, as the no-argument one
 * has none.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemPayload extends BaseModel implements Serializable {
	
	@SerializedName("a1") boolean enabled;
	@SerializedName("a2") String label;
	@SerializedName("a3")  JSONObject extras;
	@SerializedName("a4")  Object[] items;
	@SerializedName("a5")  Integer count;	
	@SerializedName("a6")  boolean ready;
	
	public ItemPayload() {}

	public final Object[] getItems() { return items; }
	public final JSONObject getExtras() { return extras; }
	public final String getLabel() { return label; }
	public final Integer getCount() { return count; }
	
	public final boolean isReady() { return ready; }
	public final boolean isEnabled() { return enabled; }
	public final void setReady(boolean ready) { this.ready = ready; }
	public final void setItems(Object[] items) { this.items = items; }
	public final void setExtras(JSONObject extras) { this.extras = extras; }
	public final void setLabel(String label) { this.label = label; }
	public final void setCount(Integer count) { this.count = count; }	
	public final void setEnabled(boolean enabled) { this.enabled = enabled; }

	public ItemPayload(int i) {}

    // The server's reply under the names the app reads it by (ServerResponseHandler fills it:
    // "successful" in enabled, "msg" in label, the whole reply in extras, call arguments in items).
    public final boolean isSuccess() { return enabled; }
    public final String getMessage() { return label; }
    public final JSONObject getJson() { return extras; }
    public final JSONObject getData() { return extras; }
    public final JSONObject getBody() { return extras; }
    public final Object[] getValues() { return items; }
}
