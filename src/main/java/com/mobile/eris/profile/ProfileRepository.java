package com.mobile.eris.profile;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.model.Order;

/**
 * The relation list's friend button: adding a person sends request 34 and removing sends 36, both
 * through ProfileActions. The row's callback hears a done add through markNoUpdate and a done
 * removal through onReset.
 */
public final class ProfileRepository {
    public static final ProfileRepository instance = new ProfileRepository();

    public final void fetchLimits(Order person, ActivityCallbacks callback) {
        ProfileActions.INSTANCE.requestOpenChat(person, callback::markNoUpdate);
    }

    public final void updateLimits(Order person, ActivityCallbacks callback) {
        ProfileActions.INSTANCE.requestRemove(person, callback::onReset);
    }
}
