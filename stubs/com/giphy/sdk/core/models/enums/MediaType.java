package com.giphy.sdk.core.models.enums;

/**
 * Stand-in for com.giphy.sdk.core.models.enums.MediaType from the Giphy SDK, which Maven Central does
 * not serve: the kinds of media that GPHApiClient searches.
 */
public enum MediaType {
    gif, sticker, text, emoji, video
}
