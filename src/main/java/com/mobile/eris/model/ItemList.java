/*
 * Carries a list of TypedEvent items and a date, which Gson fills from JSON by each
 * @SerializedName key.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemList extends BaseModel implements Serializable {

    @SerializedName("a1")
    List<TypedEvent> items;

    @SerializedName("a2")
    Date date;

    public ItemList() {
        super();
    }

    public final List getItems() {
        return this.items;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * A Timestamp is a Date subclass, so it fits the Date field; no getter returns the date.
     */
    public final void setDate(Timestamp date) {
        this.date = date;
    }

    public ItemList(int i) {
    }

}
