/*
 * Wraps one list of UserAccount items under Gson key a1; getItems and getRecords return the same
 * list, which is null until it is set or deserialized.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemCollection extends BaseModel implements Serializable {
	
	@SerializedName("a1") List<UserAccount> items;
	
	public ItemCollection() {}
	public final List getItems() { return items; }	
	public final void setItems(ArrayList items) { this.items = items; }

	public ItemCollection(int i) {}

	public final List getRecords() { return items; }
}
