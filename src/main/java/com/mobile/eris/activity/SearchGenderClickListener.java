/*
 * Handles the gender buttons on the search settings screen. A click writes a code for genderIndex
 * into the shared SessionConfig through setCountry and redraws the buttons from it: 0 gives "M", 1
 * gives "F" and any other index gives null. The buttons are redrawn in every case, and an
 * exception is only logged.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.model.SessionConfig;

public final class SearchGenderClickListener implements View.OnClickListener {

    public final SessionConfig settings;

    public final SearchSettingsActivity settingsActivity;

    public final int genderIndex;

    public SearchGenderClickListener(SearchSettingsActivity settingsActivity, SessionConfig settings,int genderIndex) {
        this.genderIndex = genderIndex;
        this.settingsActivity = settingsActivity;
        this.settings = settings;
    }

    @Override
    public void onClick(View genderButton) {
         switch(this.genderIndex){
            case 0:
                 try {
                     settings.setCountry("M");
                     settingsActivity.setupGenderButtons(settings);
                 } catch (Exception t) {
                     CrashReporter.instance.logError(t, true);
                 }
                 break;         
            case 1:
                 try {
                     settings.setCountry("F");
                     settingsActivity.setupGenderButtons( settings);
                 } catch (Exception t) {
                     CrashReporter.instance.logError(t, true);
                 }
                 break;          
            default:
                 try {
                     // Any index other than 0 or 1 clears the stored value.
                     settings.setCountry(null);
                     settingsActivity.setupGenderButtons(settings);
                 } catch (Exception t) {
                     CrashReporter.instance.logError(t, true);
                 }
         }
    }                          
}
