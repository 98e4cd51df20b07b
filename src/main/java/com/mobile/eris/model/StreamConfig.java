/*
 * Holds broadcast and playback settings as Gson maps them from short JSON keys, each with a
 * default that stands until a setter or the JSON replaces it. Some setters push their value
 * outward as they store it. The audio setters copy into SrsEncoder's static config,
 * setBeautyParams parses four floats into MagicBeautyFilter's defaults, and setCodecPreferences
 * passes its string to CodecPrefs.loadConfig. The URL getters put a stream name in place of the
 * #streamname placeholder. setPrimaryUrl also latches the first rtmp and first non-rtmp address
 * into two static fields, which the static getters read for every instance. Alias methods at the
 * end read and write the same fields under other names.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;
import com.ixnono.magicfilter.advanced.MagicBeautyFilter;

import java.io.Serializable;

import net.midezo.yasea.SrsEncoder;

import app.call.CodecPrefs;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public class StreamConfig extends BaseModel implements Serializable {
    /**
     * Boxed Integer settings keep their initializers when the JSON lacks their key, but a JSON
     * null for the key stores null in place of the default.
     */
    @SerializedName("a1")
    Integer maxBitrate = 1228800;
    @SerializedName("a2")
    Integer cameraIndex = -1;
    @SerializedName("a3")
    Integer videoHeight = 720;
    @SerializedName("a4")
    Integer minPixels = 307200;
    @SerializedName("a5")
    Integer maxPixels = 1228800;
    @SerializedName("a6")
    Integer previewPixels = 307200;
    @SerializedName("a7")
    Integer rotation = 0;
    /**
     * The default 3 is one of the two values isResizeModeOneOrThree accepts.
     */
    @SerializedName("a8")
    Integer resizeMode = 3;
    @SerializedName("a9")
    Integer fps = 24;
    /**
     * videoBitrate has no default, so it is null until set. getPreviewFrameRate returns this same
     * field.
     */
    @SerializedName("a10")
    Integer videoBitrate;
    @SerializedName("a11")
    Integer gopSeconds = 12;
    /**
     * threads is also returned as getVolumeLevel.
     */
    @SerializedName("a12")
    Integer threads = 1;
    @SerializedName("a13")
    Integer mirror = 0;
    @SerializedName("a14")
    Integer audioChannels = 1;
    @SerializedName("a15")
    Integer channelMode = 2;
    /**
     * cameraFacing is a primitive behind Integer accessors. setCameraFacing unboxes its argument,
     * so passing null throws NullPointerException, and getCameraFacing never returns null.
     */
    @SerializedName("a16")
    int cameraFacing = 0;
    @SerializedName("a17")
    String audioCodec;
    /**
     * Gson writes fields directly, without calling setters, so audio values read from JSON, like
     * these defaults, are not copied into SrsEncoder. Only setAudioBitrate, setAudioChannels and
     * setAudioSampleRate do that.
     */
    @SerializedName("a18")
    Integer audioBitrate = 64000;
    /**
     * With the default rate of 16000 and one channel, isLowProfileAudio returns true until either
     * setting changes.
     */
    @SerializedName("a19")
    Integer audioSampleRate = 16000;
    @SerializedName("a20")
    String videoCodec;
    @SerializedName("a21")
    String audioEncoder;
    @SerializedName("a22")
    boolean adaptive;
    @SerializedName("a23")
    boolean debugMode = false;
    @SerializedName("a24")
    String relayUrl;
    @SerializedName("a25")
    String primaryUrl;
    /**
     * filterEnabled starts true. setBeautyParams clears it for "0" and sets it again after a
     * complete parse.
     */
    @SerializedName("a26")
    boolean filterEnabled = true;
    @SerializedName("a27")
    String beautyParams;
    /**
     * smoothLevel is also returned by getLevel.
     */
    @SerializedName("a28")
    float smoothLevel = 0.5F;
    /**
     * The default string, and any value Gson writes directly, never reaches CodecPrefs.loadConfig;
     * only setCodecPreferences passes a value on.
     */
    @SerializedName("a35")
    String codecPreferences = "AV1:45:1:3:0.8,H265:106:2:4:1,VP8:96:3:1:0.8,VP9:98:4:2:1,H264:104:0:0:1.2";
    @SerializedName("a36")
    boolean beautyEnabled = true;
    /**
     * getPreviewWidth, getPreviewHeight and their setters read and write these two fields.
     */
    @SerializedName("a37")
    int previewWidthValue = 320;
    @SerializedName("a38")
    int previewHeightValue = 480;
    /**
     * cdnUrl is a template that getCdnUrl and its aliases fill in with a stream name.
     */
    @SerializedName("a31")
    String cdnUrl;
    @SerializedName("a32")
    String hlsUrl;
    /**
     * webrtcUrl is also returned, unchanged, by getSocketUrl.
     */
    @SerializedName("a33")
    String webrtcUrl;
    @SerializedName("a34")
    boolean hardwareEncode;
    @SerializedName("a43")
    int bitrateMode = 1;
    /**
     * useFilter is also read and written as isStreamingAllowed and setStreamFlag, so those names
     * always agree with it.
     */
    @SerializedName("a44")
    boolean useFilter = true;
    @SerializedName("a42")
    int profileLevel;
    @SerializedName("a41")
    int bufferSize;
    @SerializedName("a40")
    int keyInterval;
    @SerializedName("a39")
    int frameRate;
    @SerializedName("a46")
    boolean flipCamera = true;
    @SerializedName("a45")
    boolean autoFocus;
    /**
     * rtmpUrl is static, so every StreamConfig shares it and Java serialization does not write it.
     * Gson with its default exclusions skips static fields too, so the key on it does not fill it.
     * setPrimaryUrl fills it once, from the first address beginning with rtmp, and nothing here
     * resets it.
     */
    @SerializedName("a30")
    static String rtmpUrl;
    /**
     * fallbackUrl is likewise static and shared. It is filled once, from the first non-null
     * primary address that does not begin with rtmp.
     */
    @SerializedName("a29")
    static String fallbackUrl;

    public final String getWebrtcUrl() {
        return webrtcUrl;
    }

    public final void setWebrtcUrl(String value) {
        webrtcUrl = value;
    }

    /**
     * Returns null when no primary URL is set, and the template unchanged when
     * AppUtils.isNullOrEmpty accepts the name. Otherwise every #streamname is replaced by the
     * name. Example: template x/#streamname/y with name s1 gives x/s1/y. String.replaceAll reads
     * the name as replacement text, so a $ or backslash in it has special meaning.
     */
    public final String getPrimaryUrl(String streamName) {
        return primaryUrl != null ? AppUtils.isNullOrEmpty(streamName) ? primaryUrl : primaryUrl.replaceAll("#streamname", streamName) : null;
    }

    /**
     * Always stores the value in the instance. The first value starting with rtmp also goes to
     * rtmpUrl, and the first other non-null value to fallbackUrl, each only while its static slot
     * is still null. Example: setting rtmp-a, then http-b, then rtmp-c leaves rtmpUrl as rtmp-a,
     * fallbackUrl as http-b, and primaryUrl as rtmp-c. The prefix test is case-sensitive and also
     * matches rtmps.
     */
    public final void setPrimaryUrl(String value) {
        primaryUrl = value;
        // A null value updates only the instance field and leaves both static slots as they were.
        if (value != null) {
            if (value.startsWith("rtmp")) {
                if (rtmpUrl == null) {
                    rtmpUrl = value;
                }
            } else if (fallbackUrl == null) {
                fallbackUrl = value;
            }
        }
    }

    public final void setBitrateMode(int value) {
        bitrateMode = value;
    }

    public final void setRelayUrl(String value) {
        relayUrl = value;
    }

    public final int getBitrateMode() {
        return bitrateMode;
    }

    public final void setAudioEncoder(String value) {
        audioEncoder = value;
    }

    /**
     * Applies the same null and placeholder rules as getPrimaryUrl to relayUrl.
     */
    public final String getRelayUrl(String streamName) {
        return relayUrl != null ? AppUtils.isNullOrEmpty(streamName) ? relayUrl : relayUrl.replaceAll("#streamname", streamName) : null;
    }

    public final void setCameraFacing(Integer value) {
        cameraFacing = value;
    }

    public final String getAudioEncoder() {
        return audioEncoder;
    }

    public final void setDebugMode(boolean value) {
        debugMode = value;
    }

    public final Integer getCameraFacing() {
        return cameraFacing;
    }

    public final void setHlsUrl(String value) {
        hlsUrl = value;
    }

    public final String getHlsUrl() {
        return hlsUrl;
    }

    public final void setCdnUrl(String value) {
        cdnUrl = value;
    }

    /**
     * Applies the same null and placeholder rules as getPrimaryUrl to cdnUrl.
     */
    public final String getCdnUrl(String streamName) {
        return cdnUrl != null ? AppUtils.isNullOrEmpty(streamName) ? cdnUrl : cdnUrl.replaceAll("#streamname", streamName) : null;
    }

    public final void setAdaptive(boolean value) {
        adaptive = value;
    }

    public final String getVideoCodec() {
        return videoCodec;
    }

    public final void setVideoCodec(String value) {
        videoCodec = value;
    }

    public final boolean isFilterEnabled() {
        return filterEnabled;
    }

    public final boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public final boolean isUseFilter() {
        return useFilter;
    }

    public final boolean isFlipCamera() {
        return flipCamera;
    }

    public final boolean isHardwareEncode() {
        return hardwareEncode;
    }

    public final boolean isAutoFocus() {
        return autoFocus;
    }

    public final boolean isAdaptive() {
        return adaptive;
    }

    /**
     * Also copies the value into SrsEncoder's static field, which therefore holds whichever value
     * was set last, from any instance.
     */
    public final void setAudioBitrate(Integer value) {
        audioBitrate = value;
        SrsEncoder.serverConfigAudioBitRate = value;
    }

    public final void setAudioChannels(Integer value) {
        audioChannels = value;
        // Like setAudioBitrate, this mirrors into a static SrsEncoder field shared by all
        // instances.
        SrsEncoder.serverConfigAudioChannelCount = value;
    }

    public final void setAudioCodec(String value) {
        audioCodec = value;
    }

    public final void setAudioSampleRate(Integer value) {
        audioSampleRate = value;
        // Also mirrors into SrsEncoder's static field, so the last call from any instance decides
        // the value held there.
        SrsEncoder.serverConfigAudioSampleRate = value;
    }

    public final void setFilterEnabled(boolean value) {
        filterEnabled = value;
    }

    /**
     * Stores the raw string first, so getBeautyParams returns it even when parsing fails. "0"
     * turns the filter off and leaves the MagicBeautyFilter defaults alone. Any other value needs
     * at least four comma-separated floats, which become the beauty, bright, tone and step-offset
     * defaults in that order; extra entries are ignored. Example: "0.6, 0.3,0.2,1" sets 0.6, 0.3,
     * 0.2 and 1.0, because trim removes the spaces.
     */
    public final void setBeautyParams(String value) {
        try {
            beautyParams = value;
            if ("0".equals(value)) {
                filterEnabled = false;
                return;
            }
            String[] namesValues = value.split(",");
            MagicBeautyFilter.defaultBeautyLevel = Float.parseFloat(namesValues[0].trim());
            MagicBeautyFilter.defaultBrightLevel = Float.parseFloat(namesValues[1].trim());
            MagicBeautyFilter.defaultToneLevel = Float.parseFloat(namesValues[2].trim());
            MagicBeautyFilter.defaultStepoffset = Float.parseFloat(namesValues[3].trim());
            // This line is reached only after all four parses succeed, so a partial string never
            // turns the filter on.
            filterEnabled = true;
        } catch (Exception e) {
            // A null value, fewer than four parts or a non-number all land here. The error is
            // reported, filterEnabled keeps its previous value, and any defaults assigned before
            // the failing entry stay changed.
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void setVideoHeight(Integer value) {
        videoHeight = value;
    }

    public final Integer getAudioChannels() {
        return audioChannels;
    }

    public final void setCameraIndex(Integer value) {
        cameraIndex = value;
    }

    public final String getAudioCodec() {
        return audioCodec;
    }

    public final void setCodecPreferences(String value) {
        codecPreferences = value;
        // The field is assigned before loadConfig runs, so it holds the new string even if
        // loadConfig throws.
        CodecPrefs.loadConfig(value);
    }

    public final Integer getAudioSampleRate() {
        return audioSampleRate;
    }

    public final void setProfileLevel(int value) {
        profileLevel = value;
    }

    public final String getBeautyParams() {
        return beautyParams;
    }

    public final void setKeyInterval(int value) {
        keyInterval = value;
    }

    public final Integer getVideoHeight() {
        return videoHeight;
    }

    public final void setBufferSize(int value) {
        bufferSize = value;
    }

    public final Integer getCameraIndex() {
        return cameraIndex;
    }

    public final void setFrameRate(int value) {
        frameRate = value;
    }

    public final String getCodecPreferences() {
        return codecPreferences;
    }

    public final void setVideoBitrate(Integer value) {
        videoBitrate = value;
    }

    public final int getProfileLevel() {
        return profileLevel;
    }

    public final void setSmoothLevel(float value) {
        smoothLevel = value;
    }

    public final void setRotation(Integer value) {
        rotation = value;
    }

    public final int getKeyInterval() {
        return keyInterval;
    }

    public final void setMirror(Integer value) {
        mirror = value;
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final void setResizeMode(Integer value) {
        resizeMode = value;
    }

    public final Integer getResizeMode() {
        return resizeMode;
    }

    public final boolean isResizeModeOneOrThree() {
        // Unboxes resizeMode, so it throws NullPointerException if resizeMode was set to null. The
        // default 3 gives true, and 2 gives false.
        return resizeMode.intValue() == 3 || resizeMode.intValue() == 1;
    }

    // Low-profile audio as SrsEncoder tells it: under 44.1 kHz and one channel.
    public final boolean isLowProfileAudio() {
        // Both tests unbox, so == compares numbers rather than Integer references, and a null rate
        // or channel count throws. The defaults 16000 and 1 give true; 44100 and 1 give false.
        return audioSampleRate < 44100 && audioChannels == 1;
    }

    public final int getFrameRate() {
        return frameRate;
    }

    public final Integer getVideoBitrate() {
        return videoBitrate;
    }

    public final void setBeautyEnabled(boolean value) {
        beautyEnabled = value;
    }

    public final float getSmoothLevel() {
        return smoothLevel;
    }

    public final void setUseFilter(boolean value) {
        useFilter = value;
    }

    public final Integer getRotation() {
        return rotation;
    }

    public final void setChannelMode(Integer value) {
        channelMode = value;
    }

    public final Integer getMirror() {
        return mirror;
    }

    public final void setFps(Integer value) {
        fps = value;
    }

    public final void setFlipCamera(boolean value) {
        flipCamera = value;
    }

    public final Integer getChannelMode() {
        return channelMode;
    }

    public final void setHardwareEncode(boolean value) {
        hardwareEncode = value;
    }

    public final Integer getFps() {
        return fps;
    }

    public final void setAutoFocus(boolean value) {
        autoFocus = value;
    }

    public final Integer getPreviewPixels() {
        return previewPixels;
    }

    public final void setPreviewPixels(Integer value) {
        previewPixels = value;
    }

    public final Integer getGopSeconds() {
        return gopSeconds;
    }

    public final void setGopSeconds(Integer value) {
        gopSeconds = value;
    }

    public final int getPreviewHeight() {
        return previewHeightValue;
    }

    public final void setPreviewHeight(int value) {
        previewHeightValue = value;
    }

    public final Integer getMaxPixels() {
        return maxPixels;
    }

    public final void setMaxPixels(Integer value) {
        maxPixels = value;
    }

    public final Integer getMaxBitrate() {
        return maxBitrate;
    }

    public final void setMaxBitrate(Integer value) {
        maxBitrate = value;
    }

    public final Integer getThreads() {
        return threads;
    }

    public final void setThreads(Integer value) {
        threads = value;
    }

    public final int getPreviewWidth() {
        return previewWidthValue;
    }

    public final void setPreviewWidth(int value) {
        previewWidthValue = value;
    }

    public final Integer getMinPixels() {
        return minPixels;
    }

    public final void setMinPixels(Integer value) {
        minPixels = value;
    }

    /**
     * Reads the shared address latched by setPrimaryUrl. It returns null until some instance has
     * been given an rtmp address, then substitutes the name as the instance getters do.
     */
    public static String getRtmpUrl(String streamName) {
        if (rtmpUrl != null)
            return AppUtils.isNullOrEmpty(streamName) ? rtmpUrl : rtmpUrl.replaceAll("#streamname", streamName);
        return null;
    }

    /**
     * Reads the shared non-rtmp address and returns null until one has been latched; otherwise the
     * substitution works as in getRtmpUrl.
     */
    public static String getFallbackUrl(String streamName) {
        if (fallbackUrl != null)
            return AppUtils.isNullOrEmpty(streamName) ? fallbackUrl : fallbackUrl.replaceAll("#streamname", streamName);
        return null;
    }

    // Read under the names of the broadcast settings' keys ("enabled", "hevc", "maxVol"), as
    // parseStreamConfig fills them.
    public final boolean isBeautyDefault() { return isBeautyEnabled(); }
    /**
     * setDefaultBeauty and setBeautyEnabled write the same field, and isBeautyDefault reads it
     * back. getVolumeLevel returns threads.
     */
    public final void setDefaultBeauty(boolean beauty) { setBeautyEnabled(beauty); }
    public final boolean useHardwareEncoder() { return isHardwareEncode(); }
    public final Integer getVolumeLevel() { return getThreads(); }

    // Read under the names of the broadcast settings' keys (publishUrl, streamUrl, node, cpFrameRate,
    // cropRatio, exc, playUrl), as parseStreamConfig fills them.
    public final String getPublishUrl(String streamName) { return getRelayUrl(streamName); }
    /**
     * These three all return getCdnUrl's result for the same name, while getPublishUrl above uses
     * the relay template.
     */
    public final String getStreamUrl(String streamName) { return getCdnUrl(streamName); }
    public final String streamUrl(String streamName) { return getCdnUrl(streamName); }
    public final String getCdnUrl2(String streamName) { return getCdnUrl(streamName); }
    /**
     * Returns webrtcUrl as stored, with no #streamname substitution.
     */
    public final String getSocketUrl() { return webrtcUrl; }
    /**
     * Returns videoBitrate, which is null until set.
     */
    public final Integer getPreviewFrameRate() { return videoBitrate; }
    public final float getLevel() { return smoothLevel; }
    public final boolean isStreamingAllowed() { return useFilter; }
    public final void setStreamFlag(boolean flag) { this.useFilter = flag; }
    /**
     * Goes through setPrimaryUrl, so it can also fill the static rtmp or fallback slot if that
     * slot is still empty.
     */
    public final void setLastSummary(String playUrl) { setPrimaryUrl(playUrl); }
    // The play addresses kept from playUrl: the non-rtmp one for realtime rooms, rtmp otherwise.
    public static String realtimeStreamAddress(String streamName) { return getFallbackUrl(streamName); }
    /**
     * Both return null until setPrimaryUrl or setLastSummary has latched an address of the
     * matching kind.
     */
    public static String defaultStreamAddress(String streamName) { return getRtmpUrl(streamName); }

    // Whether broadcasts are audio only for this user; no parser fills it yet.
    boolean audioOnlyEnabled;
    public final boolean isAudioOnlyEnabled() { return audioOnlyEnabled; }
    public final void setAudioOnlyEnabled(boolean audioOnlyEnabled) { this.audioOnlyEnabled = audioOnlyEnabled; }
}
