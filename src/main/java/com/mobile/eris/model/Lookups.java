package com.mobile.eris.model;

/**
 * Code lists that models carry. StatusCode is the status of a gift entry (UserProfile2): the gift
 * panel marks its face-fly items with it, index being the face type (1 to 4) sent as f_type.
 */
public final class Lookups {

    private Lookups() {
    }

    public static final class StatusCode {
        public int index;
    }
}
