/*
 * Routes one dialog button click to one of five handlers, chosen by the action code fixed at
 * construction. The four Object fields carry that handler's arguments, and each case casts them to
 * the types it expects. Every case catches whatever it throws, logs it through CrashReporter and
 * returns, so a wrong argument type for an action appears only as a logged error. Most cases
 * dismiss the dialog first. They then pass the entered or chosen values to a callback, or queue
 * work on MainActivity's shared loader.
 */
package com.mobile.eris.custom;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import app.storage.ImageLoader;
import app.ui4.ActivityTracker;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Label;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.ProfileCallback;
import com.mobile.eris.profile.ProfileEditFragment;
import com.mobile.eris.profile.ProfileTags;
import com.mobile.eris.profile.ReportProfileTask;

import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    // Selects which click handler runs; the other fields hold that handler's arguments.
    public final int action;
    public final Object target;
    public final Object callback;
    public final Object extra;
    public final Object field;

    /**
     * Parameter order is target, field, callback, extra, action. This differs from the field
     * declaration order, so callers must match each value to what the chosen action case casts it
     * to.
     */
    public DialogClickListener(Object target, Object field, Object callback, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.field = field;
        this.callback = callback;
        this.extra = extra;
    }

    /**
     * Fixes action 3 for tag selection. The View goes into extra and the String parameter goes
     * into field, and case 3 later passes both back to the listener in that order.
     */
    public DialogClickListener(ProfileTags tags, TextValidationListener callback, View view, String extra) {
        this.action = 3;
        this.target = tags;
        this.callback = callback;
        this.extra = view;
        this.field = extra;
    }

    @SuppressWarnings("unchecked")
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                try {
                    dialog.dismiss();
                    // For the "text_username" type, input is forwarded only when the first child
                    // EditText is tagged "true", which is the tag PatternValidationWatcher sets on
                    // a pattern match. Every other type forwards unconditionally.
                    boolean isUsername = "text_username".equals((String) this.field);
                    InputDialog inputDialog = (InputDialog) this.target;
                    if (!isUsername || "true".equals(((EditText) inputDialog.content.getChildAt(0)).getTag())) {
                        ((InputCallback) this.callback).onInput(null, inputDialog.getType(), inputDialog.getEnteredValue(), (List) this.extra);
                    }
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    return;
                }

            case 1:
                try {
                    dialog.dismiss();
                    String str = (String) this.field;
                    // "W" goes to the callback's onAction. Any other code is passed to task 107
                    // together with the order's user id.
                    if ("W".equals(str)) {
                        ((app.net2.ProfileActions) this.callback).onAction();
                        return;
                    }
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.loader).execute((ProfileActions) this.target, 107, true,
                            String.valueOf(((Order) this.extra).getUserId()), str);
                    return;
                } catch (Throwable th2) {
                    CrashReporter.instance.logError(th2, true);
                    return;
                }

            case 2:
                try {
                    String str2 = "STN";
                    // Only field "LP" with a null label, or a label coded "STN", may forward to a
                    // live session. Every other combination queues task 17 directly.
                    boolean isLive = "LP".equals((String) this.field);
                    MainActivity mainActivity = (MainActivity) this.extra;
                    ReportProfileTask task = (ReportProfileTask) this.target;
                    if (isLive) {
                        Label label = (Label) this.callback;
                        if (label == null || str2.equals(label.getCode())) {
                            BaseActivity activity = ActivityTracker.getTopActivity();
                            // The report task goes to the loader when no live broadcast screen is
                            // on top, or when forwardToSession returns false. When forwarding
                            // succeeds, the loader is skipped.
                            if (!(activity instanceof LiveVideoBroadcastActivity)) {
                                mainActivity.getClass();
                                ((ImageLoader) MainActivity.appState.loader).execute(task, 17, true);
                                return;
                            } else if (!((LiveVideoBroadcastActivity) activity).forwardToSession(task.profileId, false,
                                    new ProfileCallback(this, (LiveVideoBroadcastActivity) activity, 0))) {
                                mainActivity.getClass();
                                ((ImageLoader) MainActivity.appState.loader).execute(task, 17, true);
                            }
                            return;
                        }
                    }
                    mainActivity.getClass();
                    ((ImageLoader) MainActivity.appState.loader).execute(task, 17, true);
                    return;
                } catch (Throwable th3) {
                    CrashReporter.instance.logError(th3, true);
                    return;
                }

            case 3:
                try {
                    // Dismisses before calling back. The selected ids, joined by
                    // ProfileTags.joinSelectedIds, are passed along with the full tag list.
                    ProfileTags dialog2 = (ProfileTags) this.target;
                    dialog.dismiss();
                    ((TextValidationListener) this.callback).onInput((View) this.extra, (String) this.field, ProfileTags.joinSelectedIds(dialog2), dialog2.tags);
                    return;
                } catch (Throwable th4) {
                    CrashReporter.instance.logError(th4, true);
                    return;
                }

            default:
                try {
                    // Closes the clicked dialog, the DialogInterface held in field and the
                    // AlertDialog held in callback before converting. extra must be an Integer,
                    // which is passed on as its decimal string.
                    dialog.dismiss();
                    ((DialogInterface) this.field).dismiss();
                    ((AlertDialog) this.callback).dismiss();
                    ProfileEditFragment fragment = (ProfileEditFragment) this.target;
                    fragment.convertDiamondsToVip(fragment, String.valueOf((Integer) this.extra));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
