/*
 * Pairs a Post type with an Integer priority and an update time, which Gson fills from JSON
 * through each @SerializedName key; ItemList keeps a list of these as its items.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class TypedEvent extends BaseModel implements Serializable {

    /**
     * A nullable Integer, so getPriority returns null when the JSON lacks this key.
     */
    @SerializedName("a2")
    Integer priority;

    @SerializedName("a1")
    Post type;

    @SerializedName("a3")
    Timestamp updatedAt;

    public TypedEvent() {
        super();
    }

    public final Integer getPriority() {
        return this.priority;
    }

    public final Post getType() {
        return this.type;
    }

    public final Timestamp getUpdatedAt() {
        return this.updatedAt;
    }

    public final void setPriority(Integer priority) {
        this.priority = priority;
    }

    public final void setType(Post type) {
        this.type = type;
    }

    public final void setUpdatedAt(Timestamp updatedAt) {
        this.updatedAt = updatedAt;
    }

    public TypedEvent(int i) {
    }

}
