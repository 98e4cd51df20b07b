/*
 * Holds a progress entry: a label, an int value and a done flag that Gson maps from keys a1 to a3,
 * with plain getters and setters.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class Progress extends BaseModel implements Serializable {

    @SerializedName("a1") String label;
    @SerializedName("a2") int value;
    @SerializedName("a3") boolean done;

    public Progress() {}

    public final int getValue() { return this.value; }
    public final String getLabel() { return this.label; }
    public final boolean isDone() { return this.done; }
    public final void setValue(int value) { this.value = value; }
    public final void setLabel(String label) { this.label = label; }
    public final void setDone(boolean done) { this.done = done; }

    // The int argument is ignored; value starts at 0 and done starts false.
    public Progress(int i) {}
}
