/*
 * Holds a level with a label, rank, symbol and note, which Gson fills from JSON by each
 * @SerializedName key. The level number can be set but has no getter here; the other four fields
 * have both a getter and a setter.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LevelInfo extends BaseModel implements Serializable {

    /**
     * A nullable Integer, so it stays null when the JSON omits its key, unlike an int.
     */
    @SerializedName("a1")
    Integer level;

    @SerializedName("a2")
    String label;

    @SerializedName("a3")
    Integer rank;

    @SerializedName("a4")
    String symbol;

    @SerializedName("a5")
    String note;

    public LevelInfo() {
        super();
    }

    public final Integer getRank() {
        return this.rank;
    }

    public final String getNote() {
        return this.note;
    }

    public final String getSymbol() {
        return this.symbol;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setRank(Integer rank) {
        this.rank = rank;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public final void setLevel(Integer level) {
        this.level = level;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public LevelInfo(int i) {
    }

}
