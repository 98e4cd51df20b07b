/*
 * Holds a labelled, indexed option with an enabled flag, mapped by Gson from short JSON keys
 * through plain accessors.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Option2 extends BaseModel implements Serializable {
    @SerializedName("a1")
    String label;
    @SerializedName("a2")
    int index;
    @SerializedName("a3")
    boolean enabled;

    public Option2() {}

    /**
     * The int argument is ignored, so this builds the same option as the no-argument constructor,
     * with a null label, index 0 and enabled false.
     */
    public Option2(int i) {}

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String value) {
        label = value;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int value) {
        index = value;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }
}
