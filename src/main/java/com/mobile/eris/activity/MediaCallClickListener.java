/*
 * Handles the call screen's buttons, one mode per button. Mode 0 switches to chat: with a chat
 * already open it reorders the tracked activity stack and moves the task to the back; otherwise it
 * puts the contact in TaskHandler's shared map under "PERSON" and starts a chat. Modes 1 to 3 each
 * end the call and call handleCallState, after blocking the contact (mode 1) or setting
 * RECEIVE_MEDIA_CALL to false (mode 2). Any other mode closes the call session's connection.
 */
package com.mobile.eris.activity;

import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.deviceinfo.CrashReporter;
import android.content.Intent;
import android.view.View;

import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class MediaCallClickListener implements View.OnClickListener {
    public final int mode;
    public final MediaCallActivity activity;

    public MediaCallClickListener(MediaCallActivity owner, int mode) {
        this.mode = mode;
        this.activity = owner;
    }

    @Override
    public final void onClick(final View view) {
        BaseActivity chatActivity;
        MediaCallActivity _owner;
        switch (this.mode) {
            case 0: {
                // goes back to an open chat, or opens a chat with the call's contact
                try {
                    // A failing lookup aborts the click, since both paths below depend on whether
                    // a chat exists.
                    chatActivity = ActivityTracker.findActivity(ChatActivity.class);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                _owner = this.activity;
                try {
                    if (chatActivity != null) {
                        ArrayList _tasks = ActivityTracker.activityStack;
                        int callIndex = -1;
                        if (_tasks.size() > 0) {
                            int _index = _tasks.size() - 1;
                            // Scans from the top of the stack down and stops at the first
                            // MediaCallActivity, so the topmost one wins; callIndex stays -1 when
                            // there is none or the stack is empty.
                            while (true) {
                                if (_index < 0) {
                                    break;
                                }
                                // Compares exact class names, so subclasses of MediaCallActivity
                                // do not match.
                                if (_tasks.get(_index).getClass().getName().equals(MediaCallActivity.class.getName())) {
                                    callIndex = _index;
                                    break;
                                }
                                --_index;
                            }
                        }
                        // moves the call screen one position down the stack
                        if (callIndex > 0) {
                            // Index 0 is skipped because there is no lower slot; for example,
                            // [Main, Chat, Call] becomes [Main, Chat] after the remove and [Main,
                            // Call, Chat] after the insert at 1.
                            BaseActivity tmp = (BaseActivity) _tasks.get(callIndex);
                            _tasks.remove(callIndex);
                            _tasks.add(callIndex - 1, tmp);
                        }
                        // Runs whether or not a call entry was moved.
                        _owner.moveTaskToBack(true);
                    } else {
                        final Intent intent = new Intent(_owner, ChatActivity.class);
                        ((HashMap) TaskHandler.getInstance().target).put("PERSON", _owner.contact);
                        _owner.startActivity(intent);
                    }
                } catch (final Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return;
            }

            case 1: {
                _owner = this.activity;
                try {
                    // Blocking is requested first; if it throws, endCall and handleCallState in
                    // the same try are skipped and the call stays up.
                    ProfileActions.INSTANCE.requestBlockSelf(
                            _owner.contact.getId(),
                            true,
                            null);
                    _owner.endCall();
                    MediaCallActivity.handleCallState(_owner, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }


            case 2: {
                _owner = this.activity;
                try {
                    UpdateUserFragment instance = new UpdateUserFragment();
                    // Same ordering: if updating the setting throws, the call is not ended and the
                    // error is only logged.
                    instance.updateUserDataExternally(
                            "setting",
                            "RECEIVE_MEDIA_CALL",
                            "false");
                    _owner.endCall();
                    MediaCallActivity.handleCallState(_owner, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }

            case 3: {
                _owner = this.activity;
                try {
                    _owner.endCall();
                    MediaCallActivity.handleCallState(_owner, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }

            default: {
                _owner = this.activity;
                try {
                    // Catches Throwable, so errors from closing the connection are logged as well
                    // as exceptions.
                    _owner.callSession.callSession.close();
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
