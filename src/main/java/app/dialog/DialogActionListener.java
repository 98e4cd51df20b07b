/*
 * Handles the positive button of many confirmation dialogs through one class. Each creator passes
 * itself as the target along with an action code. onClick casts the target to the type that code
 * implies and acts on fields reached through it: it can clear canvases, reset a board, write
 * stream settings, send a server command, remove members, clear country filters, restart the
 * process or open the top-up screen. Most branches then dismiss or cancel the dialog and log any
 * exception to CrashReporter instead of rethrowing it. If the target and code do not match, the
 * cast throws ClassCastException, which the guarded branches log.
 */
package app.dialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.storage.ImageLoader;
import app.gifts.GiftLongClickListener;
import app.gifts.GiftPagerAdapter;
import app.gifts.GiftPanel;
import app.net2.MemoryUsageDialogTask;
import app.streaming.mux.TaskHandler;
import app.ui.PaidMessageClickListener;
import app.ui3.ConfirmDialogListener;
import app.ui3.WordGameManager;
import app.ui4.AppSession;
import app.draw.toolbar.EditToolbar;
import app.draw.toolbar.ResetClickListener;

import R.ChatCommandHandler;
import R.ConfirmDialogClickListener;
import R.ConfirmDialogClickListener2;
import R.CountryFilter;
import R.LiveBroadcastPresenter;
import R.ProfileListLoader;
import R.ResolutionPickerDialog;
import R.ShowDialogClickListener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.StreamConfig;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * The owner that created this listener. Its runtime type must match the type the action code
     * casts it to.
     */
    public final Object target;
    /**
     * Selects the branch in onClick. Code 0 is for AlertShowListener, and any code outside 0 to 15
     * falls to default, which treats the target as an EditToolbar.
     */
    public final int action;

    public DialogActionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Loop counter for the slot reset in action 13 and the member walk in action 10. It is a
        // local, so it starts at 0 on every click.
        int index = 0;
        Object target = this.target;
        // The action code selects which owner created this listener and what the positive button does.
        switch(this.action) {
            // Any code without its own case lands here, so the target must be an EditToolbar.
            // Operation 0 is set on its canvas and then the dialog is cancelled, which, unlike
            // dismiss, also fires the dialog's cancel listener.
            default: {
                try {
                    ((EditToolbar)target).canvas.setCurrentOperation(0);
                    dialogInterface.cancel();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 15: {
                // This branch has no try, so an exception from clear or highlightSelected reaches
                // the caller of onClick and the dialog is not cancelled.
                ResetClickListener resetListener = (ResetClickListener)target;
                resetListener.toolbar.canvas.clear();
                EditToolbar.highlightSelected(resetListener.toolbar, null);
                dialogInterface.cancel();
                return;
            }
            case 14: {
                try {
                    ((WordGameManager)target).host.getGuestListController().applyModeChange(1, true);
                    dialogInterface.dismiss();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 13: {
                try {
                    // The dialog is dismissed before the reset, so it closes even if the loop or
                    // the refresh throws. Every slot becomes -1, so [4, 0, 7] turns into [-1, -1,
                    // -1], and refreshTiles then works from the cleared array.
                    dialogInterface.dismiss();
                    while (index < ((ConfirmDialogListener)target).board.slots.length) {
                        ((ConfirmDialogListener)target).board.slots[index] = -1;
                        ++index;
                    }
                    ((ConfirmDialogListener)target).board.refreshTiles();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 12: {
                ResolutionPickerDialog pickerDialog = (ResolutionPickerDialog)target;
                try {
                    // If the text is null or fails AppUtils.isNumeric, both configs are left
                    // untouched, but the dialog is still dismissed and onResolutionConfirmed still
                    // runs. Because the text is trimmed first, " 1500 " is stored as 1500.
                    if (pickerDialog.bitrateField.getText() != null) {
                        String bitrateText = pickerDialog.bitrateField.getText().toString().trim();
                        if (AppUtils.isNumeric(bitrateText)) {
                            // The shared qualityConfig is written before the profile's
                            // StreamConfig. The preset (kept under audioEncoder) becomes "custom" only when the
                            // picker's changed flag is set.
                            ResolutionPickerDialog.qualityConfig.setPreviewWidth(pickerDialog.selectedWidth);
                            ResolutionPickerDialog.qualityConfig.setPreviewHeight(pickerDialog.selectedHeight);
                            // If parseInt throws here, qualityConfig already holds the new width
                            // and height while the profile's StreamConfig does not, and the
                            // dismiss is skipped.
                            ResolutionPickerDialog.qualityConfig.setMaxBitrate(Integer.parseInt(bitrateText));
                            if (pickerDialog.changed) {
                                ResolutionPickerDialog.qualityConfig.setAudioEncoder("custom");
                            }
                            // The same width, height and bitrate are copied onto the user
                            // profile's StreamConfig. bitrateText is parsed a second time, which
                            // gives the same value.
                            StreamConfig streamConfig = AppSession.instance.userProfile.getStreamConfig();
                            streamConfig.setPreviewWidth(pickerDialog.selectedWidth);
                            streamConfig.setPreviewHeight(pickerDialog.selectedHeight);
                            streamConfig.setMaxBitrate(Integer.parseInt(bitrateText));
                        }
                    }
                    dialogInterface.dismiss();
                    ResolutionPickerDialog.onResolutionConfirmed(pickerDialog);
                    return;
                }
                catch (Exception exception) {
                    // This branch passes false to logError, where the other branches pass true.
                    CrashReporter.instance.logError(exception, false);
                    return;
                }
            }
            case 11: {
                try {
                    ChatCommandHandler commandHandler = ((ShowDialogClickListener)target).presenter.chatCommandHandler;
                    // Sends command 451 with an empty string for the current room's id. The
                    // dismiss runs only if the send returns normally.
                    commandHandler.sendToServer(commandHandler.screen.room.getId(), "", 451);
                    dialogInterface.dismiss();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 10: {
                ConfirmDialogClickListener2 membersListener = (ConfirmDialogClickListener2)target;
                try {
                    // A null or empty array removes nothing, but the dialog is still dismissed.
                    // The loop walks the array read here, so anything removeFromList does to
                    // owner.users does not change which members are visited.
                    Member[] members = membersListener.owner.users;
                    if (members != null && members.length > 0) {
                        int length = members.length;
                        while (index < length) {
                            Member member = members[index];
                            membersListener.owner.removeFromList(member);
                            ++index;
                        }
                    }
                    dialogInterface.dismiss();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 9: {
                LiveBroadcastPresenter presenter = (LiveBroadcastPresenter)target;
                try {
                    // With no current broadcast, nothing is sent and the dialog is not dismissed
                    // by this code.
                    if (presenter.currentBroadcast != null) {
                        // The helper is created on the first request and kept on the presenter for
                        // later clicks.
                        if (presenter.retryHelper == null) {
                            presenter.retryHelper = new ProfileListLoader();
                        }
                        // Passes the broadcast owner's id, the current session user's id and the
                        // action "request". The toast and the dismiss follow only if this call
                        // returns.
                        presenter.retryHelper.sendProfileAction(presenter.currentBroadcast.getOwner().getId(), AppSession.instance.currentUser.getId(), "request");
                        presenter.context.showToast(AppUtils.getString(2131951953));
                        dialogInterface.dismiss();
                    }
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 8: {
                ConfirmDialogClickListener filterListener = (ConfirmDialogClickListener)target;
                CountryFilter countryFilter = filterListener.owner;
                try {
                    // Both the allowed and the blocked filter settings are removed before
                    // refreshFilterViews updates the views passed in from the listener.
                    countryFilter.settings.removeSetting("BROADCAST_COUNTRY_FILTER_ALLOWED");
                    countryFilter.settings.removeSetting("BROADCAST_COUNTRY_FILTER_BLOCKED");
                    CountryFilter.refreshFilterViews(countryFilter, filterListener.view);
                    dialogInterface.dismiss();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 7: {
                try {
                    // The restart uses the task's activity, and the dismiss runs only if
                    // restartProcess returns normally.
                    TaskHandler.restartProcess(((MemoryUsageDialogTask)target).activity);
                    dialogInterface.dismiss();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 6: {
                try {
                    SceneController sceneController = (SceneController)target;
                    // These getClass calls keep no result. They throw if the controller is null,
                    // and the cast throws if the context is not a MainActivity, so the catch runs
                    // before the request. This branch catches Throwable, unlike the others.
                    sceneController.getClass();
                    ((MainActivity)TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.loader).execute(sceneController, 119, true);
                    return;
                }
                catch (Throwable throwable) {
                    CrashReporter.instance.logError(throwable, true);
                    return;
                }
            }
            case 5: {
                PaidMessageClickListener paidListener = (PaidMessageClickListener)target;
                try {
                    // The dialog is dismissed before TopUpCoinsActivity is launched from the
                    // listener's activity, so it closes even if the launch throws.
                    dialogInterface.dismiss();
                    Intent intent = new Intent(paidListener.activity, TopUpCoinsActivity.class);
                    paidListener.activity.startActivity(intent);
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 4: {
                GiftPanel giftPanel = (GiftPanel)target;
                try {
                    // Same flow as action 5, but the launch starts from the gift panel's activity.
                    dialogInterface.dismiss();
                    Intent intent = new Intent(giftPanel.activity, TopUpCoinsActivity.class);
                    giftPanel.activity.startActivity(intent);
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 3: {
                GiftLongClickListener giftListener = (GiftLongClickListener)target;
                GiftPagerAdapter adapter = giftListener.adapter;
                try {
                    String giftKey = giftListener.giftKey;
                    // The result is unused. The call throws NullPointerException when the adapter
                    // is null, which stops the branch before the gift is removed.
                    adapter.getClass();
                    GiftPagerAdapter.removeGift(giftKey);
                    // After the gift is removed by its key, the store gifts are reloaded with null
                    // and true, and notifyDataSetChanged makes the pager rebind its pages.
                    adapter.handler.loadStoreGifts(null, true);
                    adapter.notifyDataSetChanged();
                    dialogInterface.dismiss();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 2: {
                try {
                    ((BuyCoinsScreen)target).canvas.setCurrentOperation(0);
                    dialogInterface.cancel();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 1: {
                ExitDialogListener exitListener = (ExitDialogListener)target;
                try {
                    // The clicked dialog is dismissed first, then the owner's own dialog if it is
                    // non-null and still showing, and finally the owner is closed.
                    dialogInterface.dismiss();
                    Dialog dialog = exitListener.owner.dialog;
                    if (dialog != null && dialog.isShowing()) {
                        exitListener.owner.dialog.dismiss();
                    }
                    exitListener.owner.close();
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            // Action 0 has no body and falls through to the code after the switch.
            case 0: 
        }
        // Reached only for action 0, which AlertShowListener sets up. There is no try here, so a
        // failure in clear or refreshTools propagates and the cancel is skipped.
        AlertShowListener alertListener = (AlertShowListener)target;
        alertListener.owner.canvas.clear();
        BuyCoinsScreen.refreshTools(alertListener.owner);
        dialogInterface.cancel();
    }

}
