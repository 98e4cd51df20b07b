/*
 * Gson model for a notice with its title under key a1 and its content under a2; only the content
 * can be read back, and both constructors leave the fields null.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notice extends BaseModel implements Serializable {
    @SerializedName("a1")
    String title;
    @SerializedName("a2")
    String content;

    public Notice() {
    }

    public final String getContent() {
        return this.content;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public Notice(int unused) {
    }
}
