/*
 * Performs the action picked by actionCode when a dialog button is pressed. The actions are
 * resetting the limit on every order shown in a pager, running an image loader task for a chat
 * contact, opening the VIP or top-up screen for a profile, or closing a dialog stored in a
 * layout's tag. Each branch logs failures from its try block and returns, so only one action runs
 * per click.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.streaming.mux.TaskHandler;
import app.ui4.GridPager;
import app.storage.ImageLoader;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.model.Order;

/**
 * actionCode decides both the action and the type target must have. 0 expects a GridPager, 1 a
 * ChatActivity, 2 a ConfirmClickListener and 3 a ProfileDialogClickListener. Any other code
 * expects a LinearLayout tagged with an AlertDialog.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int actionCode;
    public final Object target;

    /**
     * Takes the target first and the code second, the reverse of the field order.
     */
    public DialogActionListener(Object target, int code) {
        this.actionCode = code;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.actionCode) {
            case 0:
                GridPager pager = (GridPager) this.target;
                try {
                    dialog.dismiss();
                    // Every order's limit becomes 0, which OrderListAdapter draws with no
                    // highlight; notifyDataSetChanged then makes the list redraw its rows.
                    for (int i = 0; i < pager.adapter.getCount(); i++) {
                        ((Order) pager.adapter.getItem(i)).setLimit(0);
                    }
                    pager.adapter.notifyDataSetChanged();
                    return;
                } catch (Exception exc) {
                    CrashReporter.instance.logError(exc, true);
                    return;
                }
            case 1:
                try {
                    ChatActivity chat = (ChatActivity) this.target;
                    try {
                        // The inner catch logs any failure from the loader call, so the dialog
                        // below is dismissed whether or not the load succeeded.
                        TaskHandler holder = TaskHandler.getInstance();
                        // Fails if the current context is not the main activity
                        MainActivity main = (MainActivity) holder.context;
                        ((ImageLoader) MainActivity.appState.imageLoader).execute(chat, 20, true, String.valueOf(chat.contact.getUserId()));
                    } catch (Throwable exc) {
                        CrashReporter.instance.logError(exc, true);
                    }
                    dialog.dismiss();
                    return;
                } catch (Exception exc) {
                    CrashReporter.instance.logError(exc, true);
                    return;
                }
            case 2:
                ConfirmClickListener confirmListener = (ConfirmClickListener) this.target;
                // The profile behind the confirm listener supplies the activity used to launch the
                // screen and its own dialog to close.
                PersonProfile holder3 = confirmListener.profile;
                try {
                    dialog.dismiss();
                    android.content.Intent intent = new android.content.Intent(holder3.activity, VipActivity.class);
                    intent.putExtra("PROFILE_ID", holder3.person.getUserId());
                    intent.putExtra("NAME", confirmListener.value);
                    holder3.activity.startActivity(intent);
                    // After the new screen is started, the profile's separate dialog is closed too
                    // when one exists.
                    AppCompatDialog dialogRef = holder3.dialog;
                    if (dialogRef != null) {
                        dialogRef.dismiss();
                    }
                    return;
                } catch (Exception exc) {
                    CrashReporter.instance.logError(exc, true);
                    return;
                }
            case 3:
                ProfileDialogClickListener profListener = (ProfileDialogClickListener) this.target;
                PersonProfile holder4 = profListener.profile;
                // Unlike code 2, this branch does not dismiss the clicked dialog itself; it closes
                // only the profile's dialog when set.
                try {
                    android.content.Intent intent = new android.content.Intent(holder4.activity, TopUpCoinsActivity.class);
                    intent.putExtra("PROFILE_ID", holder4.person.getUserId());
                    intent.putExtra("NAME", profListener.value);
                    holder4.activity.startActivity(intent);
                    AppCompatDialog dialogRef = holder4.dialog;
                    if (dialogRef != null) {
                        dialogRef.dismiss();
                    }
                    return;
                } catch (Exception exc) {
                    CrashReporter.instance.logError(exc, true);
                    return;
                }
            default:
                try {
                    // The dialog to close is read from the layout's tag, not taken from the
                    // onClick argument.
                    LinearLayout container = (LinearLayout) this.target;
                    AlertDialog taggedDialog = (AlertDialog) container.getTag();
                    taggedDialog.dismiss();
                    return;
                } catch (Exception exc) {
                    CrashReporter.instance.logError(exc, true);
                    return;
                }
        }
    }
}
