package com.giphy.sdk.core.network.response;

import com.giphy.sdk.core.models.Media;

/**
 * Stand-in for com.giphy.sdk.core.network.response.MediaResponse from the Giphy SDK (not served by
 * Maven Central): the item that a look-up by id found.
 */
public class MediaResponse {
    private final Media data;

    public MediaResponse(Media data) {
        this.data = data;
    }

    public Media getData() {
        return data;
    }
}
