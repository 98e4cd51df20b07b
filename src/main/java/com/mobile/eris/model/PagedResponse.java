/*
 * Wraps one page of ContentRecord results with a success flag, a message, a more flag and a
 * PeriodRecord, all of which Gson maps from keys a1 to a5.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PagedResponse {

    @SerializedName("a1") boolean success;

    @SerializedName("a2") String message;

    /**
     * This field has a setter but no getter here, so it is written and serialized but never read
     * through this class.
     */
    @SerializedName("a3") boolean more;

    @SerializedName("a4") PeriodRecord page;

    @SerializedName("a5") List<ContentRecord> records;

    public PagedResponse() { }

    public final PeriodRecord getPage() {

        return this.page;

    }

    public final String getMessage() {

        return this.message;

    }

    /**
     * Returns the stored list itself, or null when the response had no a5 key.
     */
    public final List getRecords() {

        return this.records;

    }

    public final boolean isSuccess() {

        return this.success;

    }

    public final void setPage(PeriodRecord page) {

        this.page = page;

    }

    public final void setMessage(String message) {

        this.message = message;

    }

    public final void setMore(boolean more) {

        this.more = more;

    }

    public final void setSuccess(boolean success) {

        this.success = success;

    }

    public final void setRecords(ArrayList arrayList) {

        this.records = arrayList;

    }

    public PagedResponse(int i) { }

}
