/*
 * Holds an attachment record that Gson maps from the short JSON keys a1 to a11, with plain getters
 * and setters. Two aliases share storage with those fields: isHighlighted reads downloaded and
 * getProductDetails reads payload, so setting either field changes both names.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class Attachment extends BaseModel implements Serializable {

    @SerializedName("a1") String fileName;
    @SerializedName("a2") String mimeType;
    @SerializedName("a3") String path;
    @SerializedName("a4") String thumbnailUrl;
    @SerializedName("a5") String caption;
    @SerializedName("a6") String description;
    @SerializedName("a7") String checksum;
    @SerializedName("a8") String source;
    // Typed as Object, so Gson fills it with its generic values (maps, lists, strings or numbers)
    // unless code stores a specific object through setPayload. Callers must check the type before
    // casting.
    @SerializedName("a9") Object payload;
    // Kept as a double, so Gson reads any JSON number here: a size sent as 2048 arrives as 2048.0.
    @SerializedName("a10") double size;
    @SerializedName("a11") boolean downloaded;

    public Attachment() {}

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) { this.path = path; }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final double getSize() {
        return size;
    }

    public final void setSize(double size) { this.size = size; }

    public final String getCaption() {
        return caption;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public final String getSource() {
        return source;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final Object getPayload() {
        return payload;
    }

    public final void setPayload(Object payload) { this.payload = payload; }

    public final boolean isDownloaded() { return this.downloaded; }

    // Also changes isHighlighted, which reads this same field.
    public final void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }

    // The int argument is ignored; the object starts with every field at its default, as with the
    // no-argument constructor.
    public Attachment(int i) {}

    // A product the user has already bought is shown highlighted.
    public final boolean isHighlighted() { return downloaded; }

    // The store's details for this product (Google's ProductDetails), which the product query
    // keeps in payload.
    public final Object getProductDetails() { return payload; }
}
