/*
 * Holds a page made of two lists, Progress items and Option2 entries, plus a label, description,
 * count and offset. Gson fills all of these from JSON by each @SerializedName key. The three
 * accessors at the end rename getItems, getEntries and getDescription and read the same fields.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemPage extends BaseModel implements Serializable {

    @SerializedName("a3")
    String label;

    @SerializedName("a4")
    List<Progress> items;
    @SerializedName("a5")
    List<Option2> entries;
    @SerializedName("a6")
    String description;
    /**
     * Because count and offset are int, they read 0 when the JSON omits them, while the lists and
     * strings stay null.
     */
    @SerializedName("a1")
    int count;
    @SerializedName("a2")
    int offset;

    public ItemPage() {
    }

    public final String getLabel() {
        return this.label;


    }

    public final List getItems() {
        return this.items;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final int getCount() {
        return this.count;
    }

    public final List getEntries() {
        return this.entries;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    // The store settings under the names of their keys (storeSetting: coinList, vipList,
    // discountInfo), as ServerConfigHandler fills them.
    public final List getCoinProducts() { return getItems(); }
    /**
     * Delegates to getEntries, so the list passed to setEntries is what this returns;
     * getCoinProducts and getDiscountSchedule work the same way over items and description.
     */
    public final List getDurationProducts() { return getEntries(); }
    public final String getDiscountSchedule() { return getDescription(); }
}
