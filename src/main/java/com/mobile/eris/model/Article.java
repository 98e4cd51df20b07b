/*
 * Holds an article's title, body, parent id, and publish and update times, which Gson fills from
 * JSON through the key in each @SerializedName. Only title and body have getters; the other fields
 * are written through setters or by deserialization.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class Article extends BaseModel implements Serializable {

    @SerializedName("a5")
    Timestamp publishedAt;

    @SerializedName("a1")
    Long id;

    @SerializedName("a3")
    String title;

    @SerializedName("a4")
    String body;

    @SerializedName("a6")
    Timestamp updatedAt;

    @SerializedName("a2")
    Long parentId;

    /**
     * Leaves every field null; Gson can use this no-arg constructor when it builds an instance
     * from JSON.
     */
    public Article() {

    }

    public final String getTitle() {
        return this.title;
    }

    public final String getBody() {
        return this.body;
    }

    public final void setPublishedAt(Timestamp publishedAt) {
        this.publishedAt = publishedAt;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final void setUpdatedAt(Timestamp updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public Article(int i) {
    }

}
