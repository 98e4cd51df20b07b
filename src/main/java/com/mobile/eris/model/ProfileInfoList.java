/*
 * Wraps a list of ProfileInfo entries that Gson reads from key a1. getItems returns the stored
 * list itself, or null if the key was missing.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileInfoList extends BaseModel implements Serializable {

    @SerializedName("a1") List<ProfileInfo> items;

    public ProfileInfoList() { }

    public final List getItems() {

        return this.items;

    }

    public final void setItems(ArrayList arrayList) {

        this.items = arrayList;

    }

    public ProfileInfoList(int i) { }

}
