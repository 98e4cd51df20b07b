/*
 * Carries out one of three click actions, chosen by kind; target is cast to the type that action
 * needs, and flag changes what the action does. Kind 0 opens the profile editor's first tab unless
 * flag is set. Kind 1 either sends a block request or shows a payment confirmation. Every other
 * kind restyles the clicked view as a tag.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;
import app.ui4.AppSession;
import com.mobile.eris.profile.PersonProfile;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.ProfileTags;

public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final boolean flag;
    public final int kind;

    public ActionClickListener(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            // Target must be a DrawerBaseActivity here, and with flag true the click does nothing.
            case 0 -> {
                DrawerBaseActivity activity = (DrawerBaseActivity) target;
                try {
                    if (!flag) {
                        Intent intent = new Intent(activity.getApplicationContext(), UpdateUserActivity.class);
                        intent.putExtra("activeTabIndex", 0);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
            // Target must be a PersonProfile: flag true requests the block for its personId, while
            // false opens the payment confirmation from the current user to that person.
            case 1 -> {
                PersonProfile profile = (PersonProfile) target;
                boolean blocked = flag;
                try {
                    if (blocked) {
                        ProfileActions.INSTANCE.requestBlockSelf(profile.personId, false, null);
                    } else {
                        AppDialogs.INSTANCE.showPaymentConfirm(AppSession.instance.currentUser.getUserId(), profile.personId, null, null);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            default -> {
                try {
                    // Any kind other than 0 or 1 lands here, so the clicked view must be a
                    // TextView and target a ProfileTags; a mismatch is caught and logged.
                    ProfileTags tags = (ProfileTags) target;
                    tags.styleTagView((TextView) view, true, flag);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
