/*
 * When onDone is called, sends the signup form through the loader in MainActivity.appState with
 * request code 5. Name, date of birth, email and password are fixed at construction, while the
 * gender is read from the activity only when onDone runs.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DoneCallback;
import app.storage.ImageLoader;

public final class SignupSubmitter implements DoneCallback {

    public final SignupActivity activity;
    public final String name;
    public final String dateOfBirth;
    public final String email;
    public final String password;

    public SignupSubmitter(SignupActivity activity,
                           String name,
                           String dateOfBirth,
                           String email,
                           String password) {
        this.activity = activity;
        this.name = name;
        this.dateOfBirth = dateOfBirth;
        this.email = email;
        this.password = password;
    }

    @Override
    public final void onDone() {
        SignupActivity a = activity;
        try {
            MainActivity mainActivity = a.mainActivity;
            // getClass() throws NullPointerException if mainActivity is null; it is logged and no
            // request goes out.
            mainActivity.getClass();

            ImageLoader imageLoader =
                    (ImageLoader) MainActivity.appState.activityRef;

            // The request receives its arguments in this order: name, date of birth, email,
            // password, then gender.
            Object[] args = new Object[] {
                    name,
                    dateOfBirth,
                    email,
                    password,
                    a.genderValue
            };

            imageLoader.execute(a, 5, false, args);
        } catch (Exception ex) {
            CrashReporter.instance.logException(ex);
        }
    }
}
