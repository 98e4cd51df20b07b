/*
 * Gson model of a record with three Long ids, a start and an end Timestamp, an Integer status and
 * a category Order, under keys a1 to a7. endTime, secondId and status have setters only, while
 * startTime, firstId, category and thirdId have a getter and a setter each.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class TimedRecord extends BaseModel implements Serializable {


    @SerializedName("a1")
    Long firstId;

    @SerializedName("a2")
    Long secondId;

    @SerializedName("a3")
    Long thirdId;

    @SerializedName("a4")
    Timestamp startTime;

    @SerializedName("a5")
    Timestamp endTime;

    /**
     * Boxed, so a record read without the a6 key has a null status rather than zero.
     */
    @SerializedName("a6")
    Integer status;

    @SerializedName("a7")
    Order category;

    public TimedRecord() {}

    public Timestamp getStartTime() {
        return startTime;
    }

    public Long getFirstId() {
        return firstId;
    }

    public Order getCategory() {
        return category;
    }

    public Long getThirdId() {
        return thirdId;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setCategory(Order category) {
        this.category = category;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setThirdId(Long thirdId) {
        this.thirdId = thirdId;
    }

    /**
     * The argument is ignored; all fields stay null.
     */
    public TimedRecord(int i) {}
}
