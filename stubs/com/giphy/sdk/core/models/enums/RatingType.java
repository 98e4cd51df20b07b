package com.giphy.sdk.core.models.enums;

/**
 * Stand-in for com.giphy.sdk.core.models.enums.RatingType from the Giphy SDK (not served by Maven
 * Central): the content ratings that a search may be limited to.
 */
public enum RatingType {
    y, g, pg, pg13, r, unrated, nsfw;

    /** The value of the API's rating parameter. */
    public String value() {
        return this == pg13 ? "pg-13" : name();
    }
}
