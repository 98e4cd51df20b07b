/*
 * Handles clicks on the chat input panel's buttons, with an action code fixed at construction
 * choosing the behaviour. Actions 0, 1, 4, 6 and the default act only when
 * owner.confirmSendAllowed() agrees. These are, in order: request audio permissions, open the
 * recent-media picker, toggle the sticker panel, request location permissions and open the gift
 * panel. Actions 2 and 5 request camera permission, and action 3 hides the edit panel. Most
 * actions then close the emoji popup whatever the check returned. Every action except 3 logs its
 * exceptions to CrashReporter instead of throwing.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.common.ServiceHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.GiftPanel;
import app.media2.CameraRecorder;
import app.ui4.ActivityTracker;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MediaSelectionActivity;

import java.io.File;
import java.util.ArrayList;

public final class StickerClickListener implements View.OnClickListener {
    /**
     * Panel whose fields and methods every action uses.
     */
    public final ChatInputPanel owner;

    /**
     * Codes 0 to 6 have their own cases; any other value falls to the gift panel default.
     */
    public final int action;

    public StickerClickListener(ChatInputPanel panel, int i) {
        this.action = i;
        owner = panel;
    }

    @Override
    public final void onClick(View v) {

        switch (action) {
            case 0: {
                 try {
                    // The permission request depends on confirmSendAllowed, but hideEmojiPopup
                    // sits outside the if, so the popup closes even when sending is refused.
                    if (owner.confirmSendAllowed()) {
                        // Both audio permissions are requested together from the top activity,
                        // with a ServiceHandler built from this listener and code 14.
                        ActivityTracker.getTopActivity().requestPermission(
                                new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"},
                                new ServiceHandler(this, 14));
                    }
                    owner.hideEmojiPopup(owner);
                } catch (Throwable t) {
                    CrashReporter.instance.logError((Throwable) t, true);
                }
                return;
            }
            case 2: {
                try {
                    // Unlike action 5, this neither checks confirmSendAllowed nor closes the emoji
                    // popup.
                    owner.requestCameraPermission(owner);
                } catch (Exception e) {
                    CrashReporter.instance.logError((Throwable) e, true);
                }
                return;
            }
            case 1: {

                try {
                    if (owner.confirmSendAllowed()) {
                        ArrayList<File> photos = CameraRecorder.listRecordedMedia();
                        BaseActivity activity = ActivityTracker.getTopActivity();
                        // A null or empty media list shows a snackbar instead of opening the
                        // picker.
                        if (photos == null || photos.size() == 0) {
                            activity.showSnackBar(AppUtils.getStringRes(R.string.no_recent_image));
                        } else {
                            Intent intent = new Intent(activity, MediaSelectionActivity.class);
                            // Each absolute path is followed by "|", trailing one included. For
                            // example, /a.jpg and /b.jpg become "/a.jpg|/b.jpg|", sent as the
                            // "files" extra with request code 8.
                            StringBuffer sbur = new StringBuffer();
                            for (File file : photos) {
                                sbur.append(file.getAbsolutePath()).append("|");
                            }
                            intent.putExtra("files", sbur.toString());
                            activity.startActivityForResult(intent, 8);
                        }
                    }
                    owner.hideEmojiPopup(owner);
                } catch (Exception e) {
                    CrashReporter.instance.logError((Throwable) e, true);
                }
                return;
            }
            case 3: {

                // This action has no try block, so an exception from hideEditPanel reaches the
                // caller.
                owner.hideEditPanel(false);
                return;
            }
            case 4: {

                try {
                    if (owner.confirmSendAllowed()) {
                        // The toggle goes through the owner's draftStore, passing the owner panel
                        // so it can look up its views.
                        owner.draftStore.toggleStickerPanel(owner);
                    }
                    owner.hideEmojiPopup(owner);
                } catch (Exception e) {
                    CrashReporter.instance.logError((Throwable) e, true);
                }
                return;
            }
            case 5: {
                try {
                    // Same camera request as action 2, but this one also closes the emoji popup.
                    owner.requestCameraPermission(owner);
                    owner.hideEmojiPopup(owner);
                } catch (Throwable t) {
                    CrashReporter.instance.logError((Throwable) t, true);
                }
                return;
            }
            case 6: {
                try {
                    if (owner.confirmSendAllowed()) {
                        ActivityTracker.getTopActivity().requestPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                                new ServiceHandler(this, 18));
                    }
                    owner.hideEmojiPopup(owner);
                } catch (Throwable t) {
                    CrashReporter.instance.logError((Throwable) t, true);
                }
                return;
            }
            default: {
                try {
                    if (owner.confirmSendAllowed()) {
                        // The gift panel is created once, from the chat activity and recipient id,
                        // and reused on later clicks.
                        if (owner.attachmentHelper == null) {
                            owner.attachmentHelper = new GiftPanel(owner.chatActivity, owner.recipientId);
                        }
                        EditText input = owner.rootView.findViewById(R.id.replySummary);

                        InputMethodManager imm = (InputMethodManager) owner.chatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before the field loses focus.
                        // setFocusableInTouchMode(true) makes the view focusable again, so a later
                        // touch can refocus the reply field.
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                        input.clearFocus();
                        input.setFocusable(false);
                        input.setFocusableInTouchMode(true);

                        // Gift data is loaded only after the keyboard and focus are dealt with.
                        owner.attachmentHelper.loadGiftData();
                    }
                    owner.hideEmojiPopup(owner);
                } catch (Throwable t) {
                    CrashReporter.instance.logError((Throwable) t, true);
                }
                return;
            }
        }

    }
}
