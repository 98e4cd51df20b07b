/*
 * Shows the forgot-password dialog when its view is clicked. It inflates an email field and
 * pre-fills it with the login screen's last typed email. The send button gets a
 * DialogConfirmListener holding this listener and that field, and cancel gets a
 * DialogDismissListener.
 */
package com.mobile.eris.activity;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class EditDialogClickListener implements View.OnClickListener {
    /**
     * Used as the Context that inflates and themes the dialog; loginActivity supplies the
     * pre-filled email.
     */
    public final LoginActivity dialogActivity;
    public final LoginActivity loginActivity;

    public EditDialogClickListener(LoginActivity loginActivity, LoginActivity contextActivity) {
        this.loginActivity = loginActivity;
        this.dialogActivity = contextActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        final LoginActivity contextActivity = this.dialogActivity;
        final LoginActivity owner = this.loginActivity;
        try {
            // The parent is null because the dialog attaches the layout itself through setView
            // below.
            View dialogLayout = LayoutInflater.from(contextActivity).inflate(R.layout.edit_text_dialog, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialogBuilder.setView(dialogLayout);
            AppCompatEditText emailInput = dialogLayout.findViewById(R.id.email);
            emailInput.setText(owner.lastEmail);
            // Focusing the field lets the user edit the pre-filled address straight away.
            emailInput.requestFocus();
            dialogBuilder.setTitle(R.string.action_forgot_password).setPositiveButton(AppUtils.getStringRes(R.string.action_button_send_password), new DialogConfirmListener(this, emailInput, 3)).setNegativeButton(AppUtils.getStringRes(R.string.action_button_cancel), new DialogDismissListener(7));
            dialogBuilder.create().show();
        } catch (Exception e) {
            // A failure while inflating, finding the field or showing the dialog is logged, and
            // the click then has no visible effect.
            CrashReporter.instance.logError(e, true);
        }
    }
}
