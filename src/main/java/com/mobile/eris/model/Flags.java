/*
 * Holds a level (key a1) and an enabled flag (key a2); both can be set from outside the package
 * but not read, since no getters exist.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class Flags extends BaseModel implements Serializable {

    @SerializedName("a1") int level;
    @SerializedName("a2") boolean enabled;

    public Flags() {}

    public final void setLevel(int level) { this.level = level; }
    public final void setEnabled(boolean enabled) { this.enabled = enabled; }

    public Flags(int i) {}
}
