/*
 * Gson wrapper that carries a list of CharRecord under key a1; the getter returns the stored list
 * itself and the setter stores the given list without copying it.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CharRecordList extends BaseModel implements Serializable {
    @SerializedName("a1")
    List<CharRecord> records;

    public CharRecordList() {}

    public List getRecords() {
        return records;
    }

    public void setRecords(ArrayList list) {
        records = list;
    }

    public CharRecordList(int i) {}
}
