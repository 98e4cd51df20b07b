/*
 * Gson model of a record with three Long ids, a creation Date and a source Order, stored under
 * keys a1 to a5. secondId and firstId have setters only.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class DatedRecord extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long firstId;

    @SerializedName("a2")
    Long secondId;

    @SerializedName("a3")
    Long thirdId;

    @SerializedName("a4")
    Date createdDate;

    @SerializedName("a5")
    Order source;

    public DatedRecord() {}

    public Date getCreatedDate() {
        return createdDate;
    }

    public Order getSource() {
        return source;
    }

    public Long getThirdId() {
        return thirdId;
    }

    /**
     * Takes a Timestamp, which is a kind of Date, so the field holds that Timestamp object itself.
     */
    public void setCreatedDate(Timestamp createdDate) {
        this.createdDate = createdDate;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setSource(Order source) {
        this.source = source;
    }

    public void setThirdId(Long thirdId) {
        this.thirdId = thirdId;
    }

    /**
     * The argument is ignored; all fields keep their defaults.
     */
    public DatedRecord(int i) {}
}
