package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DoneCallback;
import app.storage.ImageLoader;

/**
 * The sign-in with a Google account, sent once the integrity check is done: the sign-in screen's
 * request 54 (the social sign-up) with the account's values, in the order that request reads
 * them (email, name, password, birth date, sex, about, photos), and "google" as the login type.
 */
public final class SocialSignupSubmitter implements DoneCallback {

    public final ActivityCallbackDispatcher dispatcher;
    public final String email;
    public final String name;
    public final String password;
    public final String birthDate;
    public final String gender;
    public final String about;
    public final String photos;

    public SocialSignupSubmitter(ActivityCallbackDispatcher dispatcher, String email, String name, String password,
                                 String birthDate, String gender, String about, String photos) {
        this.dispatcher = dispatcher;
        this.email = email;
        this.name = name;
        this.password = password;
        this.birthDate = birthDate;
        this.gender = gender;
        this.about = about;
        this.photos = photos;
    }

    @Override
    public final void onDone() {
        try {
            LoginActivity activity = (LoginActivity) dispatcher.target;
            ImageLoader imageLoader = (ImageLoader) MainActivity.appState.activityRef;
            imageLoader.execute(activity, 54, false, email, name, password, birthDate, gender, about, photos, "google");
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
