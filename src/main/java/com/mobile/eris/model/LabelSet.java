/*
 * Gson model of three texts, primary, secondary and tertiary, under keys a1 to a3, each with a
 * plain getter and setter.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LabelSet extends BaseModel implements Serializable {

    @SerializedName("a1")
    String primaryText;

    @SerializedName("a2")
    String secondaryText;

    @SerializedName("a3")
    String tertiaryText;

    public LabelSet() {}

    public String getTertiaryText() {
        return tertiaryText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setTertiaryText(String tertiaryText) {
        this.tertiaryText = tertiaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    /**
     * The argument is ignored; all three texts stay null, as with the no-argument constructor.
     */
    public LabelSet(int i) {}
}
