/*
 * Holds a named setting with a description, tag, url and enabled flag that Gson maps from keys a1
 * to a5. Only name and enabled can be read back through methods.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class Preferences extends BaseModel implements Serializable {

    @SerializedName("a1") String name;
    @SerializedName("a2") String description;
    @SerializedName("a3") String tag;
    @SerializedName("a4") String url;
    @SerializedName("a5") boolean enabled;

    public Preferences() {}

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setDescription(String description) { this.description = description; }

    public final void setTag(String tag) { this.tag = tag; }
    
    public final boolean isEnabled() { return this.enabled; }

    public final void setEnabled(boolean enabled) { this.enabled = enabled; }

    public final void setUrl(String url) { this.url = url; }

    // The int argument is ignored; fields stay at their defaults, so enabled starts false.
    public Preferences(int i) {}
}
