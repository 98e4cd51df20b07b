package com.google.firebase.installations;

/**
 * Stand-in for com.google.firebase.installations.FirebaseInstallations (Firebase, not served by Maven
 * Central at the versions tried): no installation is registered here. d() stands for the library's
 * own background registration step that the app's merged code calls; it has nothing to register.
 */
public class FirebaseInstallations {
    public static void d(FirebaseInstallations installations) {
    }
}
