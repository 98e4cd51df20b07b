package com.giphy.sdk.core.network.response;

import com.giphy.sdk.core.models.Media;

import java.util.List;

/**
 * Stand-in for com.giphy.sdk.core.network.response.ListMediaResponse from the Giphy SDK (not served by
 * Maven Central): the items of one search or trending page.
 */
public class ListMediaResponse {
    private final List<Media> data;

    public ListMediaResponse(List<Media> data) {
        this.data = data;
    }

    public List<Media> getData() {
        return data;
    }
}
