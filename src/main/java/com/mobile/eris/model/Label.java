/*
 * Holds a code and a title pair that Gson maps from keys a1 and a2.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class Label extends BaseModel implements Serializable {

    @SerializedName("a1") String code;
    @SerializedName("a2") String title;

    public Label() {}

    public final String getTitle() {
        return title;
    }

    public final String getCode() {
        return code;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setCode(String code) {
        this.code = code;
    }
    
    // Returns title directly, so a Label without a title yields null here. Views that print the
    // object show the title, not the code.
    @Override
    public final String toString() { return this.title; }

    public Label(int i) {}
}
