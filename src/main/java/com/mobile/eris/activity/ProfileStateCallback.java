package com.mobile.eris.activity;

import actions.ProfileActions;
import com.mobile.eris.profile.ProfileMenuHelper;
import app.deviceinfo.CrashReporter;

/**
 * Applies a relation change to the current profile, chosen by type: 0 blocks, 1 unblocks, 2
 * ignores, any other value un-ignores.
 */
public final class ProfileStateCallback implements ProfileActions {

    public final int type;

    public final ProfileActivity activity;

    public ProfileStateCallback(ProfileActivity profileActivity, int type) {
        this.type = type;
        this.activity = profileActivity;
    }

    @Override
    public final void applyProfileState() {
        ProfileActivity profileActivity = this.activity;
        switch (this.type) {
            case 0:
                try {
                    // A null relation skips the change. A null currentProfile or person throws and
                    // is only logged.
                    if (profileActivity.currentProfile.person.getRelation() != null) {
                        // A block also clears ignored and following, so this path never leaves a
                        // blocked relation ignored or followed.
                        profileActivity.currentProfile.person.getRelation().setBlocked(true);
                        profileActivity.currentProfile.person.getRelation().setIgnored(false);
                        profileActivity.currentProfile.person.getRelation().setFollowing(false);
                        // Menu items are refreshed after the flags are set so they show the new
                        // state.
                        ProfileMenuHelper.template.updateBlockMenuItems(profileActivity.blockMenuItem, profileActivity.ignoreMenuItem, profileActivity.currentProfile.person.getRelation());
                        profileActivity.currentProfile.person.getClass();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    if (profileActivity.currentProfile.person.getRelation() != null) {
                        // Unblocking leaves ignored and following as they were.
                        profileActivity.currentProfile.person.getRelation().setBlocked(false);
                        ProfileMenuHelper.template.updateBlockMenuItems(profileActivity.blockMenuItem, profileActivity.ignoreMenuItem, profileActivity.currentProfile.person.getRelation());
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 2:
                try {
                    if (profileActivity.currentProfile.person.getRelation() != null) {
                        // Ignoring clears the block but leaves following unchanged.
                        profileActivity.currentProfile.person.getRelation().setBlocked(false);
                        profileActivity.currentProfile.person.getRelation().setIgnored(true);
                        ProfileMenuHelper.template.updateBlockMenuItems(profileActivity.blockMenuItem, profileActivity.ignoreMenuItem, profileActivity.currentProfile.person.getRelation());
                        profileActivity.currentProfile.person.getClass();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    if (profileActivity.currentProfile.person.getRelation() != null) {
                        // This case only clears ignored and does not refresh the block menu items.
                        profileActivity.currentProfile.person.getRelation().setIgnored(false);
                        ProfileMenuHelper unused = ProfileMenuHelper.template;
                        profileActivity.currentProfile.person.getClass();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
