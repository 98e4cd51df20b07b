/*
 * One entry of a choice list, with a code, name, label, value and selected flag that Gson maps
 * from keys a1 to a5. ProfileBundle carries a list of them as its tags, and Serializable lets Java
 * serialization carry it too.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Option extends BaseModel implements Serializable {

    @SerializedName("a2")
    String name;

    @SerializedName("a1")
    String code;

    @SerializedName("a3")
    String label;

    @SerializedName("a4")
    String value;

    /**
     * This field is a primitive, so an entry without an a5 key reads as not selected.
     */
    @SerializedName("a5")
    boolean selected;

    public Option()
    {
    }

    public final String getLabel()
    {
        return this.label;
    }

    public final String getValue()
    {
        return this.value;
    }

    public final String getCode()
    {
        return this.code;
    }

    public final boolean isSelected()
    {
        return this.selected;
    }

    public final void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String str)
    {
        this.name = str;
    }

    public final void setCode(String str)
    {
        this.code = str;
    }

    /**
     * The int argument is unused and nothing is set.
     */
    public Option(int i)
    {
    }

}
