package com.mobile.eris.model;

/**
 * Code lists that models carry. StatusCode is the status of a gift entry (UserProfile2), which
 * callers only pass through its getter and setter.
 */
public final class Lookups {

    private Lookups() {
    }

    public enum StatusCode {
    }
}
