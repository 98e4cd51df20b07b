/*
 * Runs one of two deferred steps for BroadcastQueueManager. Kind 0, posted by flushQueue, sends
 * the next entry on channel 1. Any other kind, posted by notifyStatus, starts a new round for the
 * active mode and then resets the session state.
 */
package app.ui3;

import app.broadcast.ui.CoinDialogController;
import R.GameCallbacks;
import app.customgame.CustomLevelDialog;
import app.deviceinfo.CrashReporter;
import app.live.ui.GameSetupDialog;

public final class BroadcastTask implements Runnable {
    /**
     * 0 drains channel 1; any other value takes the new-round branch.
     */
    public final int kind;
    public final BroadcastQueueManager owner;

    public BroadcastTask(BroadcastQueueManager queueManager, int kind) {
        this.kind = kind;
        this.owner = queueManager;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            try {
                // The 5000 ms timeout lets a channel that stayed busy send again after five
                // seconds.
                owner.trySend(1, false, 5000, new GameCallbacks(this, 19));
            } catch (Exception e) {
                CrashReporter.instance.report(e, true);
            }
            break;
        }
        default: {
            BroadcastQueueManager qm = owner;
            try {
                if (qm.state.panel.hasEnoughCoins()) {
                    BaseState state = qm.state.panel.getCurrentStats();
                    // Nothing happens unless the balance covers the game, its state has started and
                    // isSendAllowed holds.
                    if (state.started && qm.isSendAllowed()) {
                        // Mode is checked in the order Bb, Cc, Sv, Bs. A locked or paused setting
                        // only skips regenerating the content.
                        if (qm.state.isBbMode()) {
                            if (!BroadcastSettingsDialog.sharedSettings.locked) {
                                RoundState r = (RoundState) state;
                                r.choices = qm.state.flags.getPrimaryHelper().randomBlocks(r.rows);
                            }
                        } else if (qm.state.isCcMode()) {
                            if (!qm.state.cameraMode.getOverlay().setupDialog.settings.paused) {
                                CustomLevelDialog dialog = qm.state.cameraMode.getOverlay().setupDialog;
                                dialog.moveSelection(true);
                                dialog.buildLevel();
                            }
                        } else if (qm.state.isSvMode()) {
                            if (!qm.state.screenMode.getSession().dialogs.settings.paused) {
                                GameSetupDialog dialog = qm.state.screenMode.getSession().dialogs;
                                dialog.holder.moveSelection(true);
                                dialog.createGame(false, true);
                            }
                        } else if (qm.state.isBsMode()) {
                            if (!qm.state.micMode.getController().setupDialog.initialSettings.paused) {
                                CoinDialogController dialog = qm.state.micMode.getController().setupDialog;
                                dialog.sceneView.navigate(true);
                                dialog.buildRequest();
                            }
                        }
                        // Runs for every mode branch, including when regeneration was skipped.
                        qm.state.reset();
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.report(e, true);
            }
            break;
        }
        }
    }
}
