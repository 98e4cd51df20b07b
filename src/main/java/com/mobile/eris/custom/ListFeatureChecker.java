package com.mobile.eris.custom;

import java.util.List;

import app.ui4.AppSession;
import com.mobile.eris.model.Preferences;

/**
 * Lazily created singleton that answers, once per process, whether the signed-in profile carries
 * an enabled "list" entry among its badges.
 */
public final class ListFeatureChecker {

    public static ListFeatureChecker instance;
    public static final Object lock = new Object();
    /**
     * Null means not yet computed; after the first hasListType call it holds the answer for good.
     */
    public Boolean listSupported;
    public static ListFeatureChecker getInstance() {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ListFeatureChecker();
                    instance.listSupported = null;
                }
            }
        }
        return instance;
    }

    public final boolean hasListType() {
        // The result is computed only on the first call, so later changes to the profile's badges
        // are not seen. It becomes true if any badge is named "list" and enabled; a null or empty
        // badge list leaves it false.
        if (this.listSupported == null) {
            this.listSupported = false;
            AppSession appSession = AppSession.instance;
            if (appSession.userProfile.getBadges() != null && appSession.userProfile.getBadges().size() > 0) {
                List<Preferences> profilePreferences = appSession.userProfile.getBadges();
                for (Preferences preference: profilePreferences) {
                    if ("list".equals(preference.getName()) && preference.isEnabled()) {
                        listSupported = true;
                    }
                }
            }
        }
        return this.listSupported;
    }
}
