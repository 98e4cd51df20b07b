/*
 * Handles a dialog button click for nine different actions, chosen by kind. The actions are:
 * opening the store page, unlocking a password-protected live room, switching broadcast seats,
 * saving a private-stream password, opening a chat, applying an audio trim selection, picking an
 * account, offering a paid photo gift, and sending a profile report. The holder, view and extra
 * fields are untyped, and each case casts them to its own types, so an instance only works for the
 * kind it was built with. Each case catches and logs its own exceptions. Whether the dialog closes
 * on failure depends on whether the dismiss call ran before the failing step.
 */
package app.dialogs;

import app.broadcast.seats.BroadcastSeatManager;
import app.audiomix.AudioMixEditor;
import config2.AppConfig;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;
import app.ui4.CoinDialogs;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.ProfileActionHandler;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.ProfilePhotoDialog;
import com.mobile.eris.profile.ProfileSelectDialog;
import com.mobile.eris.profile.ReportProfileTask;

import java.io.File;
import java.util.ArrayList;

import R.GameCallbacks;
import R.LiveBroadcastPresenter;
import R.LiveBroadcastScreen;
import R.UiTask;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    // selects which dialog action this instance performs
    public final int kind;
    /**
     * Per kind: AppDialogs, LiveBroadcastPresenter, unused, LiveBroadcastScreen, unused,
     * AudioMixEditor, ProfileSelectDialog, ProfilePhotoDialog, or a ReportProfileTask for the
     * default.
     */
    public final Object holder;
    /**
     * Per kind: BaseActivity, password EditText, LiveVideoBroadcastActivity, password EditText,
     * Order, audio File, Order, unused, or the report Bitmap.
     */
    public final Object view;
    /**
     * Per kind: package name, room id Long, unused, optional TextView, unused, RangeSlider,
     * account String, unused, or a second ReportProfileTask to execute.
     */
    public final Object extra;

    public MultiActionClickListener(Object holder, int attrs, Object context, Object theme) {
        kind = attrs;
        this.holder = holder;
        view = context;
        extra = theme;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                String packageName = (String) extra;
                BaseActivity activity = (BaseActivity) view;
                try {
                    try {
                        // Tries the store app's market: URI first and falls back to the web
                        // listing only when no activity can handle it. alertDialog is dismissed
                        // only after one of the two has started.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException notFound) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        activity.startActivity(intent);
                    }
                    ((AppDialogs) holder).alertDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
            }
            case 1:

                try {
                    Long roomID = (Long) extra;
                    String password = null;
                    EditText input = (EditText) view;

                    LiveBroadcastPresenter presenter = (LiveBroadcastPresenter) holder;
                    if (input.getText() != null) {
                        password = input.getText().toString();
                    }

                    // An empty or missing password does nothing, and the dialog stays open; so
                    // does a broadcast with no title.
                    if (!AppUtils.isEmpty(password)) {
                        LiveRoom currentBroadcast = presenter.currentBroadcast;
                        if (currentBroadcast != null && !AppUtils.isEmpty(currentBroadcast.getTitle())) {
                            // The room title holds the expected password in encrypted form, so the
                            // typed text is encrypted with the app key and compared, rather than
                            // the title being decrypted.
                            if (AppUtils.encrypt(password, AppConfig.encryptKey).equals(presenter.currentBroadcast.getTitle())) {
                                // shownIds is static and so shared by all presenters; an id is
                                // added only if absent, so the list holds no duplicates.
                                ArrayList shownIds = LiveBroadcastPresenter.shownIds;
                                if (!shownIds.contains(presenter.currentBroadcast.getRoomId())) {
                                    shownIds.add(presenter.currentBroadcast.getRoomId());
                                }
                                // A pending broadcast from the same host is marked with the same
                                // password check, alongside the current one.
                                if (presenter.pendingBroadcast != null && presenter.currentBroadcast.getHostId()
                                        .equals(presenter.pendingBroadcast.getHostId())
                                        && !shownIds.contains(presenter.pendingBroadcast.getRoomId())) {
                                    shownIds.add(presenter.pendingBroadcast.getRoomId());
                                }
                                // Joins the room id passed as extra, then stores the password
                                // under PSVPP_ plus that id before closing the dialog.
                                presenter.joinBroadcast(roomID);
                                presenter.activity.getClass();

                                ImageLoader appState = (ImageLoader) MainActivity.appState.storage;

                                appState.saveValue(("PSVPP_" + roomID), password);
                                dialog.dismiss();
                            } else {

                                // On a wrong password only a toast is shown, and the dialog stays
                                // open for another try.
                                presenter.context.showToast(AppUtils.getString(2131952069));

                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
            case 2:
                try {
                    // Dismisses first, then sets the seat manager to two seats and refreshes it.
                    // Three seconds later this same listener, wrapped in UiTask kind 4, is posted
                    // on the content layout.
                    dialog.dismiss();
                    LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) view;

                    ((BroadcastSeatManager) activity.controller.getSeatManager()).seatCount = 2;
                    ((BroadcastSeatManager) activity.controller.getSeatManager()).refreshSeats();
                    activity.findViewById(com.mobile.eris.R.id.contentLayout).postDelayed(new UiTask(this, 4), 3000L);
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
            case 3: {
                String password;
                boolean a1;
                try {
                    // Reading the input is guarded on its own, so a failure returns before any
                    // storage change.
                    EditText input = (EditText) this.view;
                    if (input.getText() == null) {
                        password = null;
                    } else {
                        password = input.getText().toString();
                    }

                    a1 = AppUtils.isEmpty(password);
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                    return;
                }
                TextView textView = (TextView) this.extra;
                LiveBroadcastScreen screen = (LiveBroadcastScreen) this.holder;
                try {
                    // A non-empty entry is stored trimmed; an empty one removes the saved
                    // password.
                    if (!a1) {

                        String trimmed = password.trim();
                        screen.activity.getClass();


                        ((ImageLoader) MainActivity.appState.storage).saveString("PRIVATE_STREAM_PASSWORD", trimmed);
                        // A TextView tagged "conversion" shows the saved value and suppresses the
                        // password-row refresh below. An empty entry leaves its text unchanged but
                        // still skips the refresh.
                        if (textView != null && "conversion".equals(textView.getTag())) {
                            textView.setText(trimmed);
                        }

                    } else {

                        screen.activity.getClass();
                        ((ImageLoader) MainActivity.appState.storage).removeValue("PRIVATE_STREAM_PASSWORD");
                    }

                    dialog.dismiss();
                    if (textView != null && "conversion".equals(textView.getTag()))
                        return;
                    // Only reached when no conversion-tagged view was given.
                    screen.updatePasswordRow();
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
            }
            case 4:
                try {
                    // GameCallbacks kind 12 wraps this listener as the chat request's callback.
                    // The dialog closes only if the request call itself did not throw.
                    ProfileActions.getInstance().requestOpenChat((Order) this.view, new GameCallbacks(this, 12));
                    dialog.dismiss();
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
            case 5: {
                RangeSlider slider = (RangeSlider) this.extra;
                AudioMixEditor editor = (AudioMixEditor) this.holder;
                try {
                    // Fields are set in order, so a slider with fewer than two values fails at
                    // get(1). By then audioFile and selectionStart have already changed.
                    editor.audioFile = (File) this.view;
                    editor.selectionStart = (Float) slider.getValues().get(0);
                    editor.selectionEnd = (Float) slider.getValues().get(1);
                    editor.playButton.setBackground(editor.activity.getDrawable(2131231708));
                    dialog.dismiss();
                    AudioMixEditor.toggleVolume(editor);
                    editor.pendingSeek = -1;
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
            }
            case 6: {
                ProfileSelectDialog dialog1 = (ProfileSelectDialog) this.holder;
                try {
                    // Closes the clicked dialog and then the ProfileSelectDialog's own dialog. The
                    // account is only selected when the host is a LoginActivity; otherwise both
                    // dialogs simply close.
                    dialog.dismiss();
                    BaseActivity activity = dialog1.hostActivity;
                    if (activity instanceof LoginActivity) {
                        ((LoginActivity) activity).selectAccount((Order) this.view, (String) this.extra);
                    }
                    dialog1.dialog.dismiss();
                } catch (Exception e4) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e4, true);
                }
                break;
            }
            case 7:
                try {
                    ProfilePhotoDialog dialog2 = (ProfilePhotoDialog) this.holder;
                    // Without a selected photo only a toast is shown, and the dialog stays open.
                    // With one, the coin offer is priced from the current user profile, and its
                    // result goes to ProfileActionHandler. Throwable is caught here, not just
                    // Exception.
                    if (dialog2.selectedPhoto != null) {
                        Integer price = AppSession.instance.userProfile.getPrice();
                        CoinDialogs.INSTANCE.showCoinOffer(price, AppUtils.getString(2131952461), null
                                , AppUtils.getString(2131952469), "pgift", new ProfileActionHandler(this, price));
                        dialog.dismiss();
                    } else {
                        dialog2.activity.showToast(AppUtils.getString(2131952487));
                    }
                } catch (Throwable e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
            default:

                try {
                    // The dialog is dismissed before the report is sent, so a failed send is only
                    // logged. The extra task is then run through the app loader with code 17.
                    dialog.dismiss();
                    ReportProfileTask.sendReport((ReportProfileTask) holder, (Bitmap) this.view);
                    TaskHandler handler = TaskHandler.getInstance();
                    MainActivity context = (MainActivity) handler.context;
                    context.getClass();
                    ImageLoader appState = (ImageLoader) MainActivity.appState.loader;
                    appState.execute((ReportProfileTask) this.extra, 17, true);
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
        }
    }
}
