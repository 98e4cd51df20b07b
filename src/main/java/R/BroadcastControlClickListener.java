/*
 * Turns taps on the live-broadcast control panel into actions on a LiveBroadcastScreen presenter,
 * with one branch per action code fixed at construction. Most branches read the presenter's state
 * (room, selected profile, pending target, open dialogs). They then update local UI, send a
 * numbered command through chatCommandHandler, or start another activity. Some branches hand
 * objects to the next screen through the shared map in TaskHandler.getInstance().target instead of
 * intent extras. Every branch except action 10 wraps its work in a try block that reports the
 * exception to CrashReporter and returns.
 */
package R;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.profile.ProfileActions;

import app.ui.ChatInputPanel;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.streaming.mux.TaskHandler;
import app.dialogs.AppDialogs;
import app.gifts.ActionDispatcher;
import app.gifts.PurchaseCallback;
import app.storage.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

import java.util.HashMap;
import java.util.Random;

// Клик-слушатель панели управления трансляцией.
public final class BroadcastControlClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: codes 0 to 19 each have their own case, and any other value,
     * negative ones included, falls to the default branch.
     */
    public final int action;

    public BroadcastControlClickListener(LiveBroadcastScreen presenter, int action) {
        this.action = action;
        this.presenter = presenter;
    }

    /**
     * Presenter whose state every branch reads or changes; it is also assigned to ChatOverlayPanel
     * variables, so its type is a ChatOverlayPanel as well.
     */
    public final LiveBroadcastScreen presenter;

    @Override
    public final void onClick(View ignore) {
        switch (action) {
            case 0:
                LiveBroadcastScreen liveBroadcastScreen = this.presenter;
                try {
                    // The settings view's tag may hold an AlertDialog shown earlier; it is
                    // dismissed so it does not stay open under the bitrate dialog, while a tag of
                    // any other type is left alone.
                    if (liveBroadcastScreen.settingsView.getTag() != null && (liveBroadcastScreen.settingsView.getTag() instanceof AlertDialog)) {
                        ((AlertDialog) liveBroadcastScreen.settingsView.getTag()).dismiss();
                    }
                    LiveBroadcastScreen.showBitrateDialog(liveBroadcastScreen);
                    return;
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                // With no activity on the presenter this branch does nothing; stopPreview is
                // reached only through a non-null activity.
                LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.presenter.activity;
                if (liveVideoBroadcastActivity != null) {
                    try {
                        liveVideoBroadcastActivity.getController().stopPreview();
                        return;
                    } catch (final Exception e2) {
                        CrashReporter.instance.logError(e2, true);
                        return;
                    }
                }
                return;
            case 2:
                // Mirror of action 1: starts the preview instead of stopping it, behind the same
                // null guard.
                LiveVideoBroadcastActivity liveVideoBroadcastActivity2 = this.presenter.activity;
                if (liveVideoBroadcastActivity2 != null) {
                    try {
                        liveVideoBroadcastActivity2.getController().startPreview();
                        return;
                    } catch (final Exception e3) {
                        CrashReporter.instance.logError(e3, true);
                        return;
                    }
                }
                return;
            case 3:
                try {
                    LiveBroadcastScreen liveBroadcastScreen2 = this.presenter;
                    // At most one random value every 500 ms.
                    if (liveBroadcastScreen2.lastSeenTime == null || DateUtils.currentTimeMillis()
                            - liveBroadcastScreen2.lastSeenTime > 500L) {
                        // nextInt(20) yields 0 to 19, so the value sent is 1 to 20; a draw of 7,
                        // for example, sends "8". The timestamp is stored only after a send, so
                        // the 500 ms window counts from the last value sent, not from the last
                        // tap.
                        int randomNumber = new Random().nextInt(20) + 1;
                        if (randomNumber >= 1 && randomNumber <= 20) {
                            liveBroadcastScreen2.sendTypingStatus(String.valueOf(randomNumber));
                            liveBroadcastScreen2.lastSeenTime = DateUtils.currentTimeMillis();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (final Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
            case 4:
                try {
                    LiveBroadcastScreen.showOptionsDialog(this.presenter);
                    return;
                } catch (final Exception e5) {
                    CrashReporter.instance.logError(e5, true);
                    return;
                }
            case 5:
                try {
                    ChatOverlayPanel chatOverlayPanel = this.presenter;
                    // The group list opens only when lastPosition equals 1; in any other position
                    // the tap has no effect.
                    if (chatOverlayPanel.lastPosition == 1) {
                        chatOverlayPanel.showGroupList();
                    }
                    return;
                } catch (final Exception e6) {
                    CrashReporter.instance.logError(e6, true);
                    return;
                }
            case 6:
                try {
                    // Actions 6, 7 and 8 differ only in the command code, 419, 422 or 423, each
                    // sent with an empty payload for the current stream id.
                    ChatOverlayPanel liveInputPresenter = this.presenter;
                    { liveInputPresenter.chatCommandHandler.sendToServer(liveInputPresenter.room.getStreamId(), "", 419); return; }
                } catch (final Exception e7) {
                    CrashReporter.instance.logError(e7, true);
                    return;
                }
            case 7:
                try {
                    ChatOverlayPanel liveInputPresenter = this.presenter;
                    { liveInputPresenter.chatCommandHandler.sendToServer(liveInputPresenter.room.getStreamId(), "", 422); return; }
                } catch (final Exception e8) {
                    CrashReporter.instance.logError(e8, true);
                    return;
                }
            case 8:
                try {
                    ChatOverlayPanel liveInputPresenter = this.presenter;
                    { liveInputPresenter.chatCommandHandler.sendToServer(liveInputPresenter.room.getStreamId(), "", 423); return; }
                } catch (final Exception e9) {
                    CrashReporter.instance.logError(e9, true);
                    return;
                }
            case 9:
                try {
                    // Calls the message list's update with a null first argument and Boolean.FALSE
                    // as the second.
                    this.presenter.messageListController.messageList.update(null, Boolean.FALSE);
                    return;
                } catch (final Exception e10) {
                    CrashReporter.instance.logError(e10, true);
                    return;
                }
            case 10:
                this.presenter.setPanelVisible(true);
                return;
            case 11:
                try {
                    ChatOverlayPanel chatOverlayPanel2 = this.presenter;
                    // The group reaches GroupMembersActivity through the shared TaskHandler map
                    // under "GROUP", not as an extra; only LOAD_TYPE "R" travels in the intent.
                    Intent intent = new Intent(chatOverlayPanel2.activity, GroupMembersActivity.class);
                    ((HashMap) TaskHandler.getInstance().target).put("GROUP", chatOverlayPanel2.room.getGroup());
                    intent.putExtra("LOAD_TYPE", "R");
                    chatOverlayPanel2.activity.startActivity(intent);
                    return;
                } catch (Exception e11) {
                    CrashReporter.instance.logError(e11, true);
                    return;
                }
            case 12:
                LiveBroadcastScreen liveBroadcastScreen3 = this.presenter;
                try {
                    // The ChatInputPanel is created on first use and kept in chatSender, so later
                    // taps reuse the same instance.
                    if (liveBroadcastScreen3.chatSender == null) {
                        liveBroadcastScreen3.chatSender = new ChatInputPanel();
                    }
                    // The screen is kept on before the permission request; the result goes to the
                    // ActionDispatcher built from the input panel, the top activity and code 10.
                    TaskHandler.setKeepScreenOn(liveBroadcastScreen3.activity, true);
                    final ChatInputPanel inputPanel = liveBroadcastScreen3.chatSender;
                    inputPanel.getClass();
                    BaseActivity activity = ActivityTracker.getTopActivity();
                    // Both audio permissions are requested together from whichever activity
                    // ActivityTracker reports as topmost, which need not be the presenter's own
                    // activity.
                    activity.requestPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"}, new ActionDispatcher(inputPanel, activity, 10));
                    return;
                } catch (final Exception e12) {
                    CrashReporter.instance.logError(e12, true);
                    return;
                }
            case 13:
                LiveBroadcastScreen liveBroadcastScreen4 = this.presenter;
                try {
                    liveBroadcastScreen4.delayDialog.dismiss();
                    int i = liveBroadcastScreen4.selectedDelayIndex;
                    // Maps the chosen delay index to seconds: 1 gives 60, 2 gives 300, 3 gives
                    // 900, 4 gives 1800, and any other index, including 0, gives -1.
                    int seconds = i == 1 ? 60 : i == 2 ? 300 : i == 3 ? 900 : i == 4 ? 1800 : -1;
                    String value = String.valueOf(seconds);
                    // Command 411 carries "id|name|seconds" for the pending target; target id 42
                    // named "x" with index 3 sends "42|x|900".
                    ChatCommandHandler chatCommandHandler = liveBroadcastScreen4.chatCommandHandler;
                    Long messageTargetId = liveBroadcastScreen4.pendingTarget.getId();
                    String messageTargetName = liveBroadcastScreen4.pendingTarget.getName();
                    chatCommandHandler.sendToServer(chatCommandHandler.screen.room.getStreamId(), messageTargetId + "|" + messageTargetName
                            + "|" + value, 411);

                    ProfileActions pa = ProfileActions.INSTANCE;
                    Long pendingId = liveBroadcastScreen4.pendingId;
                    Long targetId = liveBroadcastScreen4.pendingTarget.getId();
                    String roomId = String.valueOf(liveBroadcastScreen4.room.getRoomId());
                    String duration = String.valueOf(seconds);
                    // After the chat command, the pending id, target id, the string "true", room
                    // id and duration go to the loader as operation 97, with ProfileActions as
                    // receiver and PurchaseCallback(29) as its callback.
                    PurchaseCallback callback = new PurchaseCallback(29);
                    try {
                        // The callback is assigned before execute is called; this inner block
                        // catches Throwable, wider than the outer Exception handler.
                        pa.callback = callback;
                        ((MainActivity) TaskHandler.getInstance().context).getClass();
                        ((ImageLoader) MainActivity.components.loader).execute(pa, 97, false, String.valueOf(pendingId),
                                String.valueOf(targetId), String.valueOf(true), roomId, duration);
                        return;
                    } catch (final Throwable t) {
                        CrashReporter.instance.logError(t, true);
                        return;
                    }
                } catch (final Exception e13) {
                    CrashReporter.instance.logError(e13, true);
                    return;
                }
            case 14:
                LiveBroadcastScreen liveBroadcastScreen5 = this.presenter;
                try {
                    // As in action 13 the delay dialog is dismissed first, but here the pending id
                    // and target id go to a payment confirmation rather than straight to the
                    // server.
                    liveBroadcastScreen5.delayDialog.dismiss();
                    AppDialogs.INSTANCE.showPaymentConfirm(liveBroadcastScreen5.pendingId,
                            liveBroadcastScreen5.pendingTarget.getId(),
                            new GameCallbacks(this, 9),
                            new AppCallbacks(0));
                    return;
                } catch (final Exception e14) {
                    CrashReporter.instance.logError(e14, true);
                    return;
                }
            case 15:
                try {
                    // Actions 15 and 16 both call focusMessageInput, with true here and false
                    // there; 16 then also runs setupInputPanel.
                    LiveBroadcastScreen.focusMessageInput(this.presenter, true);
                    return;
                } catch (final Exception e15) {
                    CrashReporter.instance.logError(e15, true);
                    return;
                }
            case 16:
                LiveBroadcastScreen liveBroadcastScreen6 = this.presenter;
                try {
                    LiveBroadcastScreen.focusMessageInput(liveBroadcastScreen6, false);
                    LiveBroadcastScreen.setupInputPanel(liveBroadcastScreen6);
                    return;
                } catch (final Exception e16) {
                    CrashReporter.instance.logError(e16, true);
                    return;
                }
            case 17:
                try {
                    LiveBroadcastScreen liveBroadcastScreen7 = this.presenter;
                    liveBroadcastScreen7.showProfileCard(liveBroadcastScreen7.room.getSelectedProfile());
                    return;
                } catch (final Exception e17) {
                    CrashReporter.instance.logError(e17, true);
                    return;
                }
            case 18:
                LiveBroadcastScreen liveBroadcastScreen8 = this.presenter;
                try {
                    // recentEntries holds ids already invited, so a selected profile gets the
                    // open-chat request and invite only while its id is absent; a repeat tap shows
                    // a toast instead.
                    if (!liveBroadcastScreen8.recentEntries.contains(liveBroadcastScreen8.room.getSelectedProfile().getId())) {
                        ProfileActions.INSTANCE.requestOpenChat(liveBroadcastScreen8.room.getSelectedProfile(), null);
                        ChatCommandHandler chatCommandHandler2 = liveBroadcastScreen8.chatCommandHandler;
                        chatCommandHandler2.sendInvite(liveBroadcastScreen8.room.getSelectedProfile().getId(),
                                AppSession.instance.currentUser.getName(),
                                liveBroadcastScreen8.room.getSelectedProfile().getName());
                        // The id is recorded only after the invite is sent, so if an earlier step
                        // throws, the id stays out and a later tap tries again.
                        liveBroadcastScreen8.recentEntries.add(liveBroadcastScreen8.room.getSelectedProfile().getId());
                        return;
                    }
                    liveBroadcastScreen8.activity.showToast(AppUtils.getString(2131953058));
                    return;
                } catch (final Exception e18) {
                    CrashReporter.instance.logError(e18, true);
                    return;
                }
            case 19:
                LiveBroadcastScreen liveBroadcastScreen9 = this.presenter;
                try {
                    liveBroadcastScreen9.startWatchTimer();
                    // The follow-up UiTask runs 100 ms later on the decor view's message queue,
                    // after startWatchTimer has returned.
                    liveBroadcastScreen9.activity.getWindow().getDecorView().postDelayed(new UiTask(this, 15), 100L);
                    return;
                } catch (final Exception e19) {
                    CrashReporter.instance.logError(e19, true);
                    return;
                }
            default:
                try {
                    // Any action code not matched above resets the input fields with "F" and 1.
                    LiveBroadcastScreen.resetInputFields(this.presenter, "F", 1);
                    return;
                } catch (Exception e33) {
                    CrashReporter.instance.logError(e33, true);
                    return;
                }
        }
    }
}
