/*
 * Routes a tap in a broadcast options dialog to one screen action, chosen by the action code fixed
 * at construction. Every branch dismisses the AlertDialog held as dialogView's tag and calls into
 * the LiveBroadcastScreen or one of its helpers, but the order differs: some dismiss first and
 * then act, others act first, so a failing action can leave the dialog open. Most branches wrap
 * their steps in a try that passes any failure to CrashReporter with the flag true, so the click
 * handler itself returns normally.
 */
package R;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.broadcast.seats.BroadcastSeatManager;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;

import com.mobile.eris.activity.ActivityCallbackDispatcher;

public final class DialogActionListener2 implements View.OnClickListener {
    public final View dialogView;
    /**
     * Selects the branch in onClick; a code not listed, such as 22 or a negative value, takes the
     * default branch, which opens the preview panel as case 15 does.
     */
    public final int action;
    public final LiveBroadcastScreen screen;

    // dialogView carries the AlertDialog to dismiss as its tag
    public DialogActionListener2(LiveBroadcastScreen screen, View view, int action) {
        this.action = action;
        this.screen = screen;
        dialogView = view;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                try {
                    ((AlertDialog) dialogView.getTag()).dismiss();
                    screen.getSettingsPanel().show();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 1:
                try {
                    ((AlertDialog) dialogView.getTag()).dismiss();
                    LiveBroadcastScreen screen = this.screen;
                    // The room's open flag is read at click time, after the dismiss, not captured
                    // when the listener was built.
                    screen.handleFilterToggle(screen.room.isOpen());
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 2:
                try {
                    ((AlertDialog) dialogView.getTag()).dismiss();
                    // Both menu items are looked up by resource id on each click; findItem yields
                    // null for an id not in the menu, and that value is passed on unchanged.
                    MenuItem menuBonus = screen.optionsMenu.getMenu().findItem(2131361923);
                    MenuItem menuInvitePov = screen.optionsMenu.getMenu().findItem(2131361924);
                    // The second argument is the negation of room.isActive(), so an active room
                    // passes false and an inactive one true.
                    LiveBroadcastScreen.showConversionDialog(screen, !screen.room.isActive(), menuBonus, menuInvitePov);
                } catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                }
                break;

            case 3:
                // The interactive layer is cast to BroadcastSeatManager after the dismiss; a layer
                // of another type throws ClassCastException, which the catch logs with the dialog
                // already closed.
                try {
                    ((AlertDialog) dialogView.getTag()).dismiss();
                    ((BroadcastSeatManager) screen.getInteractiveLayer()).showSeatDialog(false);
                } catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                }
                break;

            case 4:
                try {
                    ((AlertDialog) dialogView.getTag()).dismiss();
                    screen.helper.toggleMode();
                } catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                }
                break;

            case 5:
                try {
                    ((AlertDialog) dialogView.getTag()).dismiss();
                    screen.getGuestListController().showOptionsDialog();
                } catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                }
                break;

            case 6:
                try {
                    // An idle round is cancelled and any other round is finished with both flags
                    // false; the menu title is refreshed from dialogView before the dismiss, so a
                    // failure in these calls leaves the dialog showing.
                    VersusRoundController controller = screen.getRoundController();
                    if (controller.isIdle()) {
                        controller.cancelRound();
                    } else {
                        controller.finishRound(false, false);
                    }
                    screen.updateMenuTitle(dialogView);
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 7:
                // Only the paint toggle sits inside the try, so the dialog is dismissed even when
                // togglePaintMode throws; case 16 runs the same toggle but skips the dismiss on
                // failure.
                try {
                    LiveBroadcastScreen.togglePaintMode(screen);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                ((AlertDialog) dialogView.getTag()).dismiss();
                break;

            case 8:
                // Cases 8 and 21 run the same two steps in the same order; only 21 wraps them in a
                // try.
                screen.showSecureDialog();
                ((AlertDialog) dialogView.getTag()).dismiss();
                break;

            case 9:
                // Cases 9 and 20 run the same two steps in the same order; only 20 wraps them in a
                // try.
                screen.showCancelDialog();
                ((AlertDialog) dialogView.getTag()).dismiss();
                break;

            case 10:
                try {
                    ((AlertDialog) dialogView.getTag()).dismiss();
                    screen.activity.getController().showResolutionDialog();
                } catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                }
                break;

            case 11:
                try {
                    ((AlertDialog) dialogView.getTag()).dismiss();
                    screen.showSettingsDialog();
                } catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                }
                break;

            case 12:
                try {
                    // The clicked view, not dialogView, goes to the loading helper; case 18 runs
                    // the identical steps.
                    screen.getLoadingHelper().handleClick(view);
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 13:
                try {
                    // A reported room only shows a message; otherwise record-audio and
                    // modify-audio-settings are requested together, with the result routed through
                    // an ActivityCallbackDispatcher built with code 2. The dialog is dismissed in
                    // either branch.
                    if (screen.room.isReported()) {
                        screen.activity.showMsg(AppUtils.getString(2131952101));
                    } else {
                        screen.activity.requestPermission(
                                new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"},
                                new ActivityCallbackDispatcher(screen.activity, 2));
                    }
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 14:
                try {
                    LiveBroadcastScreen.shareStream(screen);
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 15:
                try {
                    LiveBroadcastScreen.showPreviewPanel(screen);
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 16:
                try {
                    LiveBroadcastScreen.togglePaintMode(screen);
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 17:
                try {
                    screen.getBeautyManager().showBeautyDialog();
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 18:
                try {
                    screen.getLoadingHelper().handleClick(view);
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 19:
                try {
                    // The current announcement view is cleared, the container is inflated only
                    // while it is still null and reused afterwards, then announcements are
                    // refreshed with false.
                    LiveAnnouncementView view2 = screen.getBadgeHelper();
                    view2.announcementView = null;
                    if (view2.container == null) {
                        view2.container = view2.activity.getViewFromLayout(2131558487, null);
                    }
                    view2.refreshAnnouncements(false);
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 20:
                try {
                    screen.showCancelDialog();
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 21:
                try {
                    screen.showSecureDialog();
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            // Same steps as case 15.
            default:
                try {
                    LiveBroadcastScreen.showPreviewPanel(screen);
                    ((AlertDialog) dialogView.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
