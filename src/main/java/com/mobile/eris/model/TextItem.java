/*
 * Gson model of a numbered text item: number under a1, title under a2 and description under a3.
 * Gson matches by key, so the field order in the class does not matter.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TextItem extends BaseModel implements Serializable {

    @SerializedName("a2")
    String title;

    @SerializedName("a3")
    String description;

    /**
     * Boxed, so an item without the a1 key has a null number rather than zero.
     */
    @SerializedName("a1")
    Integer number;

    public TextItem() {}

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getNumber() {
        return number;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    /**
     * The argument is ignored; all fields stay null.
     */
    public TextItem(int i) {}
}
