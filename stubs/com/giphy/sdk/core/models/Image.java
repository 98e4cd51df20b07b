package com.giphy.sdk.core.models;

import org.json.JSONObject;

/**
 * Stand-in for com.giphy.sdk.core.models.Image from the Giphy SDK (not served by Maven Central): one
 * rendition of a media item, read from the API's JSON.
 */
public class Image {
    private final String gifUrl;
    private final String mp4Url;
    private final String webPUrl;
    private final int width;
    private final int height;

    public Image(String gifUrl, String mp4Url, String webPUrl, int width, int height) {
        this.gifUrl = gifUrl;
        this.mp4Url = mp4Url;
        this.webPUrl = webPUrl;
        this.width = width;
        this.height = height;
    }

    /** The API writes sizes as strings: "200". A missing rendition gives null. */
    static Image fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new Image(json.optString("url", null), json.optString("mp4", null), json.optString("webp", null),
                parseInt(json.optString("width")), parseInt(json.optString("height")));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public String getWebPUrl() {
        return webPUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
