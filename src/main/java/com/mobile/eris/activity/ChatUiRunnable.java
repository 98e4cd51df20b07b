/*
 * Runs one chat screen UI step chosen by the kind code. Kind 0 hides the progress layout directly.
 * Kinds 1 and 2 post a TaskRunnable to the UI thread, which inflates the chat view or sets up the
 * chat controller.
 */
package com.mobile.eris.activity;

import android.view.View;
import com.mobile.eris.R;

import app.deviceinfo.CrashReporter;

public final class ChatUiRunnable implements Runnable {
	public final int kind;
	public final ChatActivity activity;

	public ChatUiRunnable(ChatActivity chatActivity, int kind) {
		this.kind = kind;
		this.activity = chatActivity;
	}

	@Override
	public void run() {
		int i = this.kind;
		if (i == 0) {
			try {
				this.activity.findViewById(R.id.progress_layout).setVisibility(View.GONE);
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
			}
		} else if (i == 1) {
			this.activity.runOnUiThread(new TaskRunnable(this, 0));
		} else {
			this.activity.runOnUiThread(new TaskRunnable(this, 1));
		}
	}
}
