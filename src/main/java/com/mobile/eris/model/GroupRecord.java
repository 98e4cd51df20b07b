/*
 * Groups a list of ToggleItem entries under an id and a LiveRoom type, which Gson fills from JSON
 * by each @SerializedName key.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupRecord extends BaseModel implements Serializable {

    @SerializedName("a3")
    List<ToggleItem> entries;

    @SerializedName("a1")
    Long id;

    @SerializedName("a2")
    LiveRoom type;

    public GroupRecord() {
        super();
    }

    public final LiveRoom getType() {
        return this.type;
    }

    public final List getEntries() {
        return this.entries;
    }

    public final Long getId() {
        return this.id;
    }

    public final void setType(LiveRoom type) {
        this.type = type;
    }

    /**
     * Accepts only an ArrayList, though the field and getEntries use the List interface; the list
     * is stored as given, so later changes to it show through getEntries.
     */
    public final void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public GroupRecord(int i) {
    }

}
