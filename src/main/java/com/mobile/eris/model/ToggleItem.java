/*
 * Holds an item with an id, name, code, count, rank, an Order category, and ready and enabled
 * flags. Gson fills these from JSON through each @SerializedName key. GroupRecord keeps a list of
 * these items.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ToggleItem extends BaseModel implements Serializable {

    @SerializedName("a4")
    String code;

    @SerializedName("a1")
    Long id;

    @SerializedName("a6")
    Order category;

    @SerializedName("a3")
    String name;

    /**
     * Starts false; markReady sets it, and the JSON can set it either way.
     */
    @SerializedName("a8")
    boolean ready;

    @SerializedName("a5")
    Integer rank;

    @SerializedName("a2")
    Integer count;

    @SerializedName("a7")
    boolean enabled;

    public ToggleItem() {
        super();
    }

    public final Integer getCount() {
        return this.count;
    }

    public final Order getCategory() {
        return this.category;
    }

    public final Long getId() {
        return this.id;
    }

    public final Integer getRank() {
        return this.rank;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Only ever sets ready to true; no method here clears it, so once marked, an item stays ready.
     */
    public final void markReady() {
        this.ready = true;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    /**
     * Also changes what getPerson returns, since getPerson and getCategory both read the category
     * field.
     */
    public final void setCategory(Order category) {
        this.category = category;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setRank(Integer rank) {
        this.rank = rank;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public ToggleItem(int i) {
    }

    // The person of the notice.
    public final Order getPerson() { return category; }
}
