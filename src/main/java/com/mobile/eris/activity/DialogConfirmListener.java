/*
 * Handles the positive button of several confirm dialogs. The mode says which screen owns the
 * dialog and what extra holds: a LevelInfo, the dialog's content View, or an edit field. The two
 * search modes read the typed text and store it on the owning activity. Empty text gets a toast;
 * otherwise the text goes into that activity's searchParams and its loader is asked to reload. The
 * other two modes pass values with a numeric action code to the shared ImageLoader in
 * MainActivity.appState.activityRef, and errors are logged through CrashReporter.
 */
package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.model.LevelInfo;
import app.storage.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {

    /**
     * 0 is the boost confirm, 1 the group search and 2 the member search; any other value is the
     * email edit case.
     */
    public final int mode;
    public final Object owner;
    /**
     * What extra means depends on the mode, and each branch casts it itself.
     */
    public final Object extra;

    public DialogConfirmListener(final Object owner, final Object extra, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (mode) {
            case 0: {
                final BoostUpProfileActivity boostUpProfileActivity = (BoostUpProfileActivity) owner;
                final LevelInfo levelInfo = (LevelInfo) extra;
                // Dismissed before the request, so the dialog closes even when execute throws.
                dialogInterface.dismiss();
                try {
                    ((ImageLoader) MainActivity.appState.activityRef).execute(boostUpProfileActivity, 85, true, levelInfo.getSymbol(), String.valueOf(levelInfo.getRank()), levelInfo.getNote());
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
            case 1: {
                final GroupListActivity groupListActivity = (GroupListActivity) owner;
                try {
                    // The text is stored on the activity before the emptiness check, so an empty
                    // entry still replaces the previous searchText.
                    groupListActivity.searchText = ((EditText) ((View) extra).findViewById(2131362488)).getText().toString();
                    if (AppUtils.isEmpty(groupListActivity.searchText)) {
                        // On this path no dismiss call is made and no reload is started.
                        groupListActivity.showToast(AppUtils.getString(2131951946));
                    } else {
                        try {
                            // searchParams belongs to the activity, so these entries stay in it
                            // for later loads, and each search overwrites groupName.
                            groupListActivity.searchParams.put("searchType", "details");
                            groupListActivity.searchParams.put("groupName", groupListActivity.searchText);
                            groupListActivity.loader.setupGroupList(groupListActivity, groupListActivity.searchParams);
                            // Dismisses only after the loader call returns. If the call throws,
                            // the inner catch logs it and dismiss is skipped.
                            dialogInterface.dismiss();
                        } catch (final Exception ex2) {
                            CrashReporter.instance.logError(ex2, true);
                        }
                    }
                } catch (final Exception ex3) {
                    CrashReporter.instance.logError(ex3, true);
                }
                break;
            }
            case 2: {
                final GroupMembersActivity groupMembersActivity = (GroupMembersActivity) owner;
                try {
                    // Stored before validation, like the group search, so currentName holds the
                    // latest entry even when it is empty.
                    groupMembersActivity.currentName = ((EditText) ((View) extra).findViewById(2131363675)).getText().toString();
                    if (AppUtils.isEmpty(groupMembersActivity.currentName)) {
                        groupMembersActivity.showToast(AppUtils.getString(2131953268));
                    } else {
                        try {
                            groupMembersActivity.searchParams.put("searchType", "details");
                            groupMembersActivity.searchParams.put("memberName", groupMembersActivity.currentName);
                            // Besides the updated searchParams, bind gets the group and loadType
                            // the activity already holds.
                            groupMembersActivity.loader.bind(groupMembersActivity, groupMembersActivity.group, groupMembersActivity.loadType, groupMembersActivity.searchParams);
                            dialogInterface.dismiss();
                        } catch (final Exception ex4) {
                            CrashReporter.instance.logError(ex4, true);
                        }
                    }
                } catch (final Exception ex5) {
                    CrashReporter.instance.logError(ex5, true);
                }
                break;
            }
            default: {
                final AppCompatEditText appCompatEditText = (AppCompatEditText) extra;
                final EditDialogClickListener editDialogClickListener = (EditDialogClickListener) owner;
                try {
                    // The typed address is kept on the login screen and is also sent with action
                    // code 6 to the dialog's activity.
                    editDialogClickListener.loginActivity.lastEmail = appCompatEditText.getText().toString();
                    ((ImageLoader) MainActivity.appState.activityRef).execute(editDialogClickListener.dialogActivity, 6, true, appCompatEditText.getText().toString());
                    dialogInterface.dismiss();
                } catch (final Throwable throwable) {
                    CrashReporter.instance.logError(throwable, true);
                }
                break;
            }
        }
    }
}
