/*
 * Turns a chat screen click into one of several actions, chosen by the action code given at
 * construction. Codes 0 and 1 start a media call, each after setting its own source label. Code 2
 * sends through the input controller, code 3 finishes the activity, and any other code opens the
 * attach dialog. Exceptions from every code except 3 go to the crash reporter instead of being
 * thrown.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ChatClickListener implements View.OnClickListener {
	public final int action;
    public final ChatActivity activity;

    public ChatClickListener(ChatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            ChatActivity chatActivity = this.activity;
            try {
                // The label is set before startMediaCall. If that call throws, the dismiss below
                // is skipped and the attach dialog stays open.
                chatActivity.sourceLabel = "CRV";
                chatActivity.startMediaCall();
                chatActivity.attachDialog.dismiss();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    // This is the only code with no try block, so it can throw to the caller.
                    this.activity.finish();
                } else {
                    try {
                        this.activity.showAttachDialog();
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
            } else {
                ChatActivity chatActivity2 = this.activity;
                try {
                    chatActivity2.inputController.send(null, null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        } else {
            ChatActivity chatActivity3 = this.activity;
            try {
                chatActivity3.sourceLabel = "CRA";
                chatActivity3.startMediaCall();
                chatActivity3.attachDialog.dismiss();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
