/*
 * Handles three camera buttons on the media picker. Mode 0 flips the activity's selectionEnabled
 * flag, swaps the button icon and reapplies flash on the camera controller. Mode 1 calls
 * openCamera and passes a pendingState of 1 to resetRecordState. Any other mode acts as the
 * shutter: in view mode 1 it posts a delayed task and sets pendingState to 1, or resets when it is
 * already 1; in view mode 0 it takes a photo.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.camera.CameraPreviewController;

public final class MediaPickerClickListener implements View.OnClickListener{
    public final int mode;
    public final UMediaPickerActivity activity;
    public final ImageView view;

    public MediaPickerClickListener(UMediaPickerActivity owner, ImageView view, int mode) {
        this.mode = mode;
        this.activity = owner;
        this.view = view;
    }

    @Override
    public final void onClick(final View unused) {
        switch (this.mode) {
            case 0: {
                final UMediaPickerActivity owner = this.activity;
                try {
                    final boolean previousState = owner.selectionEnabled;
                    owner.selectionEnabled = !previousState;

                    int resId;
                    // The icon follows the new state: enabling sets 2131231221, disabling sets
                    // 2131231220.
                    if (!previousState) {
                        resId = 2131231221;
                    } else {
                        resId = 2131231220;
                    }

                    view.setImageDrawable(owner.getDrawable(resId));

                    CameraPreviewController _camera = owner.videoRecorder;
                    int viewMode = owner.viewMode;
                    int mode = UMediaPickerActivity.DEFAULT_VALUE;

                    // Reapplies flash with the new flag and whether view mode is 1.
                    _camera.applyFlash(viewMode == 1, owner.selectionEnabled);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }

            case 1: {
                final UMediaPickerActivity owner = this.activity;
                try {
                    owner.videoRecorder.openCamera();

                    int pending = owner.pendingState;
                    int mode = UMediaPickerActivity.DEFAULT_VALUE;
                    // Only a pendingState of 1 is reset, with true as the last argument; the
                    // shutter path passes false instead.
                    if (pending == 1) {
                        UMediaPickerActivity.resetRecordState(owner, this.view, true);
                    }
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }

            default: {
                final UMediaPickerActivity owner = this.activity;

                try {
                    int viewMode = owner.viewMode;
                    int modeStatic = UMediaPickerActivity.DEFAULT_VALUE;

                    // view mode 1 starts or resets the pending state, view mode 0 takes a picture
                    if (viewMode == 1) {
                        int pending = owner.pendingState;

                        if (pending == 0) {
                            try {
                                // The task runs 50 ms later on a Handler for the calling thread,
                                // while pendingState becomes 1 at once, so a second tap before
                                // then goes to resetRecordState instead of posting another task.
                                new Handler()
                                        .postDelayed(new TaskRunnable(owner, 13), 50L);

                                owner.pendingState = 1;
                                owner.setStatusIcon(this.view, 2);
                            } catch (final Exception e) {
                                CrashReporter.instance.logError(e, true);
                            }
                        } else if (pending == 1) {
                            // A tap while the state is 1 resets it; pendingState values other than
                            // 0 and 1 make the tap do nothing.
                            UMediaPickerActivity.resetRecordState(owner, this.view, false);
                        }
                    } else if (viewMode == 0) {
                        // View modes other than 0 and 1 make the shutter do nothing.
                        CameraPreviewController _camera = owner.videoRecorder;
                        boolean enabled = owner.selectionEnabled;

                        try {
                            // Flash is applied before takePicture so it is in place for the
                            // capture; the result arrives in the controller's pictureCallback.
                            _camera.applyFlash(true, enabled);
                            _camera.camera.takePicture(null, null, _camera.pictureCallback);
                        } catch (final Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    }
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
        }

    }
}
