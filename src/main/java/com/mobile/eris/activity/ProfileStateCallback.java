/*
 * Applies the outcome of a relation action to the person shown in ProfileActivity. Each type
 * changes flags on the relation of the current profileManager's person. Type 0 blocks and clears
 * ignored and pinned, 1 unblocks, 2 unblocks and ignores, and any other value clears ignored.
 * Types 0 to 2 then refresh the two block menu items through ProfileActions.updateBlockMenuItems,
 * and errors are logged.
 */
package com.mobile.eris.activity;

import com.mobile.eris.profile.ProfileActions;
import app.net2.CompletionListener;
import app.deviceinfo.CrashReporter;

public final class ProfileStateCallback implements CompletionListener {

    public final int type;

    public final ProfileActivity activity;

    public ProfileStateCallback(ProfileActivity profileActivity, int type) {
        this.type = type;
        this.activity = profileActivity;
    }

    @Override
    public final void run() {
        ProfileActivity profileActivity = this.activity;
        switch (this.type) {
            case 0:
                try {
                    // A null relation skips the change. A null profileManager or person throws and
                    // is only logged.
                    if (profileActivity.profileManager.person.getRelation() != null) {
                        // Blocking also clears ignored and pinned, so afterwards the relation is
                        // only blocked.
                        profileActivity.profileManager.person.getRelation().setBlocked(true);
                        profileActivity.profileManager.person.getRelation().setIgnored(false);
                        profileActivity.profileManager.person.getRelation().setPinned(false);
                        // The menu items are refreshed after all three flags are set, so they show
                        // the final state. secondMenuItem is passed before firstMenuItem.
                        ProfileActions.INSTANCE.updateBlockMenuItems(profileActivity.secondMenuItem, profileActivity.firstMenuItem, profileActivity.profileManager.person.getRelation());
                        profileActivity.profileManager.person.getClass();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    if (profileActivity.profileManager.person.getRelation() != null) {
                        // Only the blocked flag changes here; ignored and pinned keep their
                        // values.
                        profileActivity.profileManager.person.getRelation().setBlocked(false);
                        ProfileActions.INSTANCE.updateBlockMenuItems(profileActivity.secondMenuItem, profileActivity.firstMenuItem, profileActivity.profileManager.person.getRelation());
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 2:
                try {
                    if (profileActivity.profileManager.person.getRelation() != null) {
                        profileActivity.profileManager.person.getRelation().setBlocked(false);
                        // This reverses case 0's pair of flags, giving blocked false and ignored
                        // true, and leaves pinned as it was.
                        profileActivity.profileManager.person.getRelation().setIgnored(true);
                        ProfileActions.INSTANCE.updateBlockMenuItems(profileActivity.secondMenuItem, profileActivity.firstMenuItem, profileActivity.profileManager.person.getRelation());
                        profileActivity.profileManager.person.getClass();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    if (profileActivity.profileManager.person.getRelation() != null) {
                        // This case clears only ignored and does not refresh the menu items.
                        profileActivity.profileManager.person.getRelation().setIgnored(false);
                        ProfileActions unused = ProfileActions.INSTANCE;
                        profileActivity.profileManager.person.getClass();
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
