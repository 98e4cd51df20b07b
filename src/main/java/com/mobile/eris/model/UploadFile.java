package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

/**
 * Upload descriptor mapped to JSON keys a1 to a9. The keys do not follow declaration order: path
 * is a4 and file is a1. Keep a key stable when renaming its field.
 */
public class UploadFile extends BaseModel implements Serializable {

    @SerializedName("a4") String path;

    @SerializedName("a1") File file;

    @SerializedName("a2") String fileName;

    @SerializedName("a9") String remark;

    @SerializedName("a7") File thumbnail;

    @SerializedName("a3") String mimeType;

    @SerializedName("a8") String checksum;

    @SerializedName("a5") boolean uploaded;

    @SerializedName("a6") boolean cached;

    public UploadFile() { }

    public final String getPath() {

        return this.path;

    }

    public final File getFile() {

        return this.file;

    }

    public final String getFileName() {

        return this.fileName;

    }

    public final String getRemark() {

        return this.remark;

    }

    // The upload's file, read as the directory its media are kept in (ActionClickListener).
    public final File getDirectory() {
        return this.file;
    }

    public final File getThumbnail() {

        return this.thumbnail;

    }

    public final String getChecksum() {

        return this.checksum;

    }

    public final String getMimeType() {

        return this.mimeType;

    }

    public final boolean isUploaded() {

        return this.uploaded;

    }

    public final boolean isCached() {

        return this.cached;

    }

    public final void setUploaded(boolean uploaded) {

        this.uploaded = uploaded;

    }

    public final void setPath(String paramName) {

        this.path = paramName;

    }

    public final void setFile(File file) {

        this.file = file;

    }

    public final void setFileName(String name) {

        this.fileName = name;

    }

    public final void setRemark(String note) {

        this.remark = note;

    }

    public final void setCached(boolean cached) {

        this.cached = cached;

    }

    public final void setThumbnail(File thumbnail) {

        this.thumbnail = thumbnail;

    }

    public final void setChecksum(String checksum) {

        this.checksum = checksum;

    }

    public final void setMimeType(String mimeType) {

        this.mimeType = mimeType;

    }

    /**
     * The argument is ignored, so every reference starts null and both flags start false.
     */
    public UploadFile(int i) { }

    // A member's media read under the names the live screens use: its upload type (mimeType),
    // its address (path), the downloaded copy (file), whether that copy is there (cached), and
    // its playback state ("paused"), kept in remark.
    public final String getType() { return mimeType; }
    public final String getUrl() { return path; }
    public final File getLocalFile() { return file; }
    public final boolean isPlayable() { return cached; }
    public final String getPlaybackState() { return remark; }
    public final void setPlaybackState(String playbackState) { this.remark = playbackState; }
    public final String getStatus() { return remark; }

    // The media's length in seconds, whether it plays muted, its key and code (the live file's
    // name parts) and the role set from an uploaded image's answer, as the live screens read them.
    int duration;
    boolean muted;
    String key;
    String code;
    String role;
    public final int getDuration() { return duration; }
    public final boolean isMuted() { return muted; }
    public final void setMuted(boolean muted) { this.muted = muted; }
    public final String getKey() { return key; }
    public final String getCode() { return code; }
    public final void setRole(String role) { this.role = role; }
}
