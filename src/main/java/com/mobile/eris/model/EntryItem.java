/*
 * A selectable list entry with an index, name, value, description and selected flag, filled from
 * Gson keys a1 to a5. getCode reads the same value field and setPosition writes the same index
 * field, so these aliases and getValue and setIndex stay in step.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntryItem extends BaseModel implements Serializable {

	@SerializedName("a1") int index;
	@SerializedName("a2") String name;
	@SerializedName("a3") String value;
	@SerializedName("a4") String description;
	@SerializedName("a5") boolean selected;
	
	public EntryItem() {}

	public final String getName() { return name; }
	public final String getValue() { return value; }
	public final int getIndex() { return index; }
	public final String getDescription() { return description; }
	public final boolean isSelected() { return selected; }
	
	public final void setName(String name) { this.name = name; }
	public final void setValue(String value) { this.value = value; }
	public final void setIndex(int index) { this.index = index; }
	public final void setSelected(boolean selected) { this.selected = selected; }
	public final void setDescription(String description) { this.description = description; }

	/**
	 * Ignores its int argument and builds the same entry as the no-argument constructor: index 0,
	 * selected false, strings null.
	 */
	public EntryItem(int i) {}

	// An entry's code (such as a country code) is its value.
	public final String getCode() { return value; }
	// The entry's place in its list ("position").
	public final void setPosition(int position) { this.index = position; }
}
