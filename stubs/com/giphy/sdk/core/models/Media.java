package com.giphy.sdk.core.models;

import com.giphy.sdk.core.models.enums.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.giphy.sdk.core.models.Media from the Giphy SDK (not served by Maven Central): one
 * GIF, sticker, text or emoji item, read from the API's JSON.
 */
public class Media {
    private final String id;
    private final String title;
    private final MediaType type;
    private final Images images;
    private final List<String> tags;

    public Media(String id, String title, MediaType type, Images images, List<String> tags) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.images = images;
        this.tags = tags;
    }

    public static Media fromJson(JSONObject json, MediaType requested) {
        MediaType type = requested;
        String typeName = json.optString("type", null);
        if (typeName != null) {
            try {
                type = MediaType.valueOf(typeName);
            } catch (IllegalArgumentException ignored) {
                // an item type the app does not name keeps the requested type
            }
        }
        List<String> tags = new ArrayList<>();
        JSONArray tagArray = json.optJSONArray("tags");
        if (tagArray != null) {
            for (int i = 0; i < tagArray.length(); i++) {
                tags.add(tagArray.optString(i));
            }
        }
        return new Media(json.optString("id", null), json.optString("title", null), type,
                Images.fromJson(json.optJSONObject("images")), tags);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public MediaType getType() {
        return type;
    }

    public List<String> getTags() {
        return tags;
    }

    public Images getImages() {
        return images;
    }
}
