package R;

import android.app.Dialog;
import android.content.DialogInterface;

import com.mobile.eris.activity.MainActivity;

import app.bubble.LevelController;
import app.bubble.LevelPicker;
import app.bubble.PageLabel;
import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

/**
 * One dismiss handler for three dialogs. kind decides how target is cast, so kind and target must
 * match. For kinds 0 and default the cast is outside the try, so a mismatch throws to the caller.
 */
public final class DismissListener implements DialogInterface.OnDismissListener
{
    public final boolean flag;
    public final int kind;
    public final Object target;

    // Kind 3: the live media list's preview popup; its member and pause button.
    public Object member;
    public Object view;

    public DismissListener(final StreamListAdapter adapter, final com.mobile.eris.model.Member member, final android.widget.ImageView pause) {
        this(3, adapter, false);
        this.member = member;
        this.view = pause;
    }

    public DismissListener(final int kind, final Object target, final boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        switch (this.kind) {
            // Stops playback and detaches the data listener. With flag set, the session is also
            // marked inactive.
            case 0: {
                final SharingController sharingController = (SharingController)this.target;
                try {
                    sharingController.stopPlayback(9999593, false);
                    // the data listener is the MediaStack entry startPlayback registered under this id
                    net.midezo.yasea.MediaStack.getInstance().removeFromMediaManagerMap(9999593);
                    if (this.flag) {
                        sharingController.session.setActive(false);
                    }
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 1: {
                try {
                    // dismiss is repeated on the given interface; a null interface is allowed.
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    final ServerEventTask serverEventTask = (ServerEventTask)this.target;
                    final LiveVideoLayoutManager layoutManager = serverEventTask.owner.screen.layoutManager;
                    final Long userId = serverEventTask.userId;
                    final boolean flag = this.flag;
                    try {
                        final Dialog dialog = layoutManager.dialog;
                        // only when no dialog is showing and the last one is older than 5 seconds
                        if (!(dialog != null && dialog.isShowing()) && System.currentTimeMillis() - layoutManager.lastSwitchTime > 5000L) {
                            ((ImageLoader)((MainActivity)TaskHandler.getInstance().context).appState.imageLoader).execute(layoutManager, 104, false, userId, flag);
                        }
                    }
                    catch (Throwable t) {
                        CrashReporter.instance.logError(t, true);
                    }
                }
                catch (Exception ex2) {
                    CrashReporter.instance.logError(ex2, true);
                }
                return;
            }
            // Any kind other than 0 or 1. With flag set and the controller unlocked, the spinner
            // and current value are restored from selectedIndex. selectedIndex must be a valid
            // index into items.
            // The preview popup closed: its playback stops or pauses as the media's type says.
            case 3:
                StreamListAdapter.finishPlayback((StreamListAdapter) this.target, (com.mobile.eris.model.Member) this.member, (android.widget.ImageView) this.view);
                return;
            default: {
                final LevelController levelController = (LevelController)this.target;
                try {
                    if (this.flag && !levelController.locked) {
                        final LevelPicker picker = levelController.game.setupDialog.sceneView;
                        picker.levelSpinner.setSelection(picker.levelIndex);
                        final PageLabel label = (PageLabel)picker.levels.get(picker.levelIndex);
                        // showLevel loads the level into currentLevel and applies it to the dialog
                        picker.showLevel(label);
                    }
                }
                catch (Exception ex3) {
                    CrashReporter.instance.logError(ex3, true);
                }
                return;
            }
        }
    }
}
