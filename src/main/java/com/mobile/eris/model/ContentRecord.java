/*
 * Holds one record of the list inside a PagedResponse, which Gson fills from the short JSON keys
 * in each @SerializedName, not from the field names. Every field except userId has a setter, but
 * only eight have getters (code, status, title, level, url, createdAt, author, tag). The other
 * values are read back only through Gson. Unlike the other models, it neither extends BaseModel
 * nor implements Serializable.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;

public class ContentRecord {

    /**
     * Wrapper types such as Long and Integer stay null when their key is missing from the JSON, so
     * callers of getStatus or getLevel must handle null before unboxing.
     */
    @SerializedName("a1") private Long id;

    @SerializedName("a2") private Long parentId;

    @SerializedName("a3") private Long userId;

    @SerializedName("a4") private Integer status;

    @SerializedName("a5") private String title ;

    @SerializedName("a6") private String content ;

    @SerializedName("a7") private Integer level ;

    /**
     * This field is a primitive, so a missing a8 key leaves it false rather than null.
     */
    @SerializedName("a8") private boolean deleted;

    @SerializedName("a9") private String author ;

    @SerializedName("a10") private String tag  ;

    @SerializedName("a11") private String code    ;

    @SerializedName("a12") private String url ;

    @SerializedName("a13") private String extra  ;

    @SerializedName("a14") private Timestamp createdAt;

    @SerializedName("a15") private Timestamp updatedAt;

    @SerializedName("a16") private Timestamp expireAt;

    /**
     * Gson builds instances through this constructor, which leaves every field at its Java default
     * before the JSON keys are applied.
     */
    public ContentRecord() { }

    public final String getCode() {

        return this.code;

    }

    public final Integer getStatus() {

        return this.status;

    }

    public final String getTitle() {

        return this.title;

    }

    public final Integer getLevel() {

        return this.level;

    }

    public final String getUrl() {

        return this.url;

    }

    public final Timestamp getCreatedAt() {

        return this.createdAt;

    }

    public final String getAuthor() {

        return this.author;

    }

    public final String getTag() {

        return this.tag;

    }

    public final void setCode(String str) {

        this.code = str;

    }

    public final void setStatus(Integer num) {

        this.status = num;

    }

    public final void setUpdatedAt(Timestamp obj) {

        this.updatedAt = obj;

    }

    public final void setTitle(String str) {

        this.title = str;

    }

    public final void setLevel(Integer num) {

        this.level = num;

    }

    public final void setId(Long id) {

        this.id = id;

    }

    public final void setUrl(String str) {

        this.url = str;

    }

    public final void setCreatedAt(Timestamp obj) {

        this.createdAt = obj;

    }

    public final void setParentId(Long parentId) {

        this.parentId = parentId;

    }

    public final void setExtra(String str) {

        this.extra = str;

    }

    public final void setDeleted(boolean z) {

        this.deleted = z;

    }

    public final void setAuthor(String str) {

        this.author = str;

    }

    public final void setTag(String str) {

        this.tag = str;

    }

    public final void setContent(String str) {

        this.content = str;

    }

    public final void setExpireAt(Timestamp expireAt) {

        this.expireAt = expireAt;

    }

    /**
     * Ignores its int argument and, like the no-argument constructor, sets nothing.
     */
    public ContentRecord(int i) { }

}
