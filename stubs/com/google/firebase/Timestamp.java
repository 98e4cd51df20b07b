package com.google.firebase;

/**
 * Stand-in for com.google.firebase.Timestamp from Firebase Firestore, which Maven Central does not
 * serve: the app names only the class itself.
 */
public final class Timestamp {
    public final long seconds;
    public final int nanoseconds;

    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }
}
