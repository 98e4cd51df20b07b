/*
 * Handles the options popup of a LiveBroadcastScreen. onMenuItemClick switches on the clicked
 * item's resource id and forwards to the owner screen, its activity or one of its helpers. Four
 * menu items are captured at construction. exitItem is retitled by the mute-all toggle, muteItem
 * and lockItem are passed to the conversion dialog, and pinItem goes to setOptionsItemState. Most
 * cases catch Throwable and log it. Three cases have no try block, and the leave entry catches
 * only Exception. The method returns false for every id, including ids it does not handle.
 */
package R;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.broadcast.seats.BroadcastSeatManager;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.activity.GroupListActivity;

public final class GroupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final LiveBroadcastScreen owner;
    public final MenuItem muteItem;
    public final MenuItem lockItem;
    public final MenuItem pinItem;
    public final MenuItem exitItem;

    public GroupMenuClickListener(LiveBroadcastScreen owner, MenuItem libraryMute, MenuItem libraryLock, MenuItem libraryPin, MenuItem libraryExit) {
        this.owner = owner;
        this.muteItem = libraryMute;
        this.lockItem = libraryLock;
        this.pinItem = libraryPin;
        this.exitItem = libraryExit;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // There is no default branch, so an unhandled id does nothing and still returns false.
        switch (item.getItemId()) {
            case 2131361926:
                try {
                    // The flag flips after the title and mute change, so the icon set below
                    // reads the new state.
                    if (!this.owner.torchOn) {
                        // When torchOn is off, this branch retitles exitItem, mutes everyone
                        // through the activity and sets the flag. The else branch reverses all
                        // three.
                        this.exitItem.setTitle(AppUtils.getString(2131952111));
                        this.owner.activity.setAllMuted(true);
                        this.owner.torchOn = true;
                    } else {
                        this.exitItem.setTitle(AppUtils.getString(2131952110));
                        this.owner.activity.setAllMuted(false);
                        this.owner.torchOn = false;
                    }

                    // The icon resource is picked from the updated torchOn value. The remaining
                    // arguments are passed unchanged to ViewHelper.
                    ViewHelper.setMenuItemIcon(this.owner.optionsMenu.getMenu(), 2131361926, this.owner.torchOn ? 2131231484 : 2131231483, 8, 2131100755);
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361919:
                try {
                    LiveBroadcastScreen.togglePaintMode(this.owner);
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361920:
                try {
                    this.owner.showSecureDialog();
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361923:
                try {
                    // The two conversion entries differ only in the boolean: true here and false
                    // in the next case. Both pass muteItem and lockItem.
                    LiveBroadcastScreen.showConversionDialog(this.owner, true, this.muteItem, this.lockItem);
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361924:
                try {
                    LiveBroadcastScreen.showConversionDialog(this.owner, false, this.muteItem, this.lockItem);
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361925:
                // This call has no try block, so an exception here leaves onMenuItemClick
                // uncaught.
                this.owner.startWatchTimer();
                break;
            case 2131361918:
                try {
                    // A viewer who is not the host closes the activity at once. Only the host gets
                    // the leave confirmation dialog.
                    if (!this.owner.isHost()) {
                        this.owner.activity.finish();
                        break;
                    }
                    LiveBroadcastScreen.showLeaveConfirmDialog(this.owner);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131361921:
                try {
                    this.owner.showCancelDialog();
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361917:
                try {
                    this.owner.setOptionsItemState(this.pinItem, false);
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361933:
                try {
                    this.owner.getRoundController().reset();
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361932:
                try {
                    this.owner.refreshHelper.refresh();
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361931:
                // The interactive layer is cast to BroadcastSeatManager. Any other type throws
                // ClassCastException, which the catch logs.
                try {
                    ((BroadcastSeatManager) this.owner.getInteractiveLayer()).showSeatDialog(false);
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361929:
                // No try block here either, so an exception from the helper propagates out.
                this.owner.getStreamControlHelper().refresh();
                break;
            case 2131361928:
                try {
                    this.owner.activity.getController().restartPublishing();
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131361927:
                // Also unguarded, like the two cases above.
                this.owner.showSettingsDialog();
                break;
            case 2131361930:
                try {
                    VersusRoundController versusRoundController = this.owner.getVersusRoundController();
                    // Toggles the round as the versus dialog does (an idle round is cancelled into
                    // its preparing state, any other is finished), then refreshes the display.
                    if (versusRoundController.isIdle()) {
                        versusRoundController.cancelRound();
                    } else {
                        versusRoundController.finishRound(false, false);
                    }
                    this.owner.refreshVersusRound(null);
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 2131362674:
                try {
                    Intent intent = new Intent(this.owner.activity, GroupListActivity.class);
                    // The GROUP_ID extra comes from the room's metadata id. A null room or null
                    // metadata throws before the activity starts, and the catch logs it.
                    intent.putExtra("GROUP_ID", this.owner.room.getMetadata().getId());
                    this.owner.activity.startActivity(intent);
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
        }
        return false;
    }
}
