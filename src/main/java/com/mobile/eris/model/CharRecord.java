/*
 * Gson model of a record with three Long ids, a char kind and a label, stored under the short keys
 * a1 to a5 rather than the field names. createdAt has no key annotation and is not transient, so
 * Gson maps it under its own field name.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CharRecord extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long firstId;

    @SerializedName("a2")
    Long secondId;

    @SerializedName("a3")
    char kind;

    @SerializedName("a4")
    String label;

    @SerializedName("a5")
    Long thirdId;

    public CharRecord() {}

    // When the item was added to its list.
    java.sql.Timestamp createdAt;

    public void setCreatedAt(java.sql.Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Long getThirdId() {
        return thirdId;
    }

    public Long getFirstId() {
        return firstId;
    }

    public char getKind() {
        return kind;
    }

    public void setThirdId(Long thirdId) {
        this.thirdId = thirdId;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setKind(char kind) {
        this.kind = kind;
    }

    /**
     * The argument is ignored; every field stays at its default, as with the no-argument
     * constructor.
     */
    public CharRecord(int i) {}
}
