/*
 * Reads six renditions from an images JSON object by key. A null object is read as empty, so every
 * rendition comes back null, as does any rendition whose key is missing.
 */
package com.giphy.sdk.core.models;

import org.json.JSONObject;

/**
 * Stand-in for com.giphy.sdk.core.models.Images from the Giphy SDK (not served by Maven Central): the
 * renditions of a media item that the app reads.
 */
public class Images {
    private final Image original;
    private final Image fixedWidth;
    private final Image fixedHeight;
    private final Image fixedWidthSmall;
    private final Image fixedWidthStill;
    private final Image fixedWidthSmallStill;

    public Images(Image original, Image fixedWidth, Image fixedHeight, Image fixedWidthSmall, Image fixedWidthStill,
            Image fixedWidthSmallStill) {
        this.original = original;
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
        this.fixedWidthSmall = fixedWidthSmall;
        this.fixedWidthStill = fixedWidthStill;
        this.fixedWidthSmallStill = fixedWidthSmallStill;
    }

    static Images fromJson(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        return new Images(Image.fromJson(json.optJSONObject("original")), Image.fromJson(json.optJSONObject("fixed_width")),
                Image.fromJson(json.optJSONObject("fixed_height")), Image.fromJson(json.optJSONObject("fixed_width_small")),
                Image.fromJson(json.optJSONObject("fixed_width_still")),
                Image.fromJson(json.optJSONObject("fixed_width_small_still")));
    }

    public Image getOriginal() {
        return original;
    }

    public Image getFixedWidth() {
        return fixedWidth;
    }

    public Image getFixedHeight() {
        return fixedHeight;
    }

    public Image getFixedWidthSmall() {
        return fixedWidthSmall;
    }

    public Image getFixedWidthStill() {
        return fixedWidthStill;
    }

    public Image getFixedWidthSmallStill() {
        return fixedWidthSmallStill;
    }
}
