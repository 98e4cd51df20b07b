/*
 * Holds one dismissed flag under Gson key a1, false by default; isDismissed and isActive both read
 * that field, so setDismissed changes both.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DismissState extends BaseModel implements Serializable {

	@SerializedName("a1") boolean dismissed = false;
	
	public final boolean isDismissed() { return dismissed; }
	public final void setDismissed(boolean dismissed) { this.dismissed = dismissed; }	
	// Whether the room's word games are private ("wordgamePrivate").
	public final boolean isActive() { return dismissed; }
}
