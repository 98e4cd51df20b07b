/*
 * Applies a camera or microphone change to the chat contact's call state, then keeps the screen on
 * while either is on. With notifyFiles set, it also refreshes the menu and tells the user the
 * outcome. Runs as a Runnable, and any exception is logged.
 */
package com.mobile.eris.activity;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;

public final class ChatUpdateRunnable implements Runnable {
    public final ChatActivity activity;
    /**
     * Null leaves both flags as they are; TRUE targets the camera, and the microphone too for the
     * owner; FALSE targets only the microphone.
     */
    public final Boolean canceled;
    /**
     * Holds the new on/off value for whichever flag is changed, and also chooses the success or
     * failure message.
     */
    public final boolean updateTime;
    public final boolean notifyFiles;

    public ChatUpdateRunnable(ChatActivity chatActivity, Boolean canceled, boolean updateTime, boolean notifyFiles) {
        this.activity = chatActivity;
        this.canceled = canceled;
        this.updateTime = updateTime;
        this.notifyFiles = notifyFiles;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Boolean bool;
        try {
            bool = this.canceled;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
        boolean updateTime = this.updateTime;
        ChatActivity chatActivity = this.activity;
        try {
            if (bool != null) {
                if (bool) {
                    chatActivity.contact.getCallState().setCameraOn(updateTime);
                    if (chatActivity.isOwner()) {
                        chatActivity.contact.getCallState().setMicrophoneOn(updateTime);
                    }
                } else {
                    chatActivity.contact.getCallState().setMicrophoneOn(updateTime);
                }
            }
            TaskHandler taskHandler = TaskHandler.getInstance();
            // Camera off with the microphone on still keeps the screen on; only both off releases
            // it.
            boolean keepScreenOn = chatActivity.contact.getCallState().isCameraOn() || chatActivity.contact.getCallState().isMicrophoneOn();
            taskHandler.getClass();
            TaskHandler.setKeepScreenOn(chatActivity, keepScreenOn);
            if (this.notifyFiles) {
                chatActivity.updateMenuVisibility();
                chatActivity.showMsg(AppUtils.getString(updateTime ? R.string.copy_to_clipboard_success : R.string.copy_to_clipboard_fail));
                // Shown only when the microphone is on and the camera is off, on top of the
                // outcome message.
                if (!chatActivity.contact.getCallState().isCameraOn() && chatActivity.contact.getCallState().isMicrophoneOn()) {
                    chatActivity.showToast(AppUtils.getString(R.string.msg_call_video_locked_nointernet));
                }
            }
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }
}
