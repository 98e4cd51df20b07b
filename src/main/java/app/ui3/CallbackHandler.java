/*
 * Routes one shared success and failure callback to many screens: the int kind picks a switch
 * branch, and that branch casts target to the one type it expects and acts on it. Each instance
 * gets its kind at construction, so the only contract is that the target's type matches that
 * kind's branch. Errors inside the try blocks go to CrashReporter instead of being thrown. Some
 * branches chain more work by wrapping this same handler in a new object with a kind of its own:
 * 29 in kind 0, 18 in kind 1 and 25 in kind 23.
 */
package app.ui3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.callback.ActionCallback;
import app.callback.ImageLoader;
import app.callback.CallbackRouter;
import app.capture.ActionRunnable;
import app.capture.ImageLoadCallback;
import app.capture.ViewTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.GameHandler;
import app.gifts.LevelManager;
import app.gifts.MultiClickListener;
import app.effects.LevelLabel;
import app.customgame.CustomLevelDialog;
import app.customgame.DialogActionListener;
import app.dialog.ClickHandler;
import app.dialog.TouchDispatcher;
import app.game2.BoardCallback;
import app.game2.HealingItem;
import app.game2.TileCell;
import app.game2.TileData;
import app.bubble.ActionClickListener;
import app.bubble.ActionClickListener2;
import app.bubble.EventRelay;
import app.bubble.LevelController;
import app.bubble.LevelPicker;
import app.bubble.PageLabel;
import app.bubble2.BoardController;
import app.live.ui.GameSetupDialog;
import app.live.ui.ItemClickListener;
import app.live.ui.LiveBroadcastController;
import app.invite.ChoiceClickListener;
import app.invite.ImageLoadedCallback;
import app.invite.InviteUi;
import app.invite.SlideInTask;
import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.CoinDialogController;
import app.audiomix.ViewUpdater;
import app.levels.CallHolder;
import app.ui2.GalbeRioRenderer;
import app.ui2.TaskCallback;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import R.GameCallbacks;
import R.ResultListener;
import app.overlay.ImageChangeListener;

import java.io.File;
import java.util.ArrayList;

import com.mobile.eris.custom.ImageViewObserver;

public final class CallbackHandler implements LoadCallback {

    /**
     * The object that the branch for kind casts and acts on. Its real type must match that branch,
     * e.g. kind 5 needs a WordGameManager and kind 13 a DialogActionListener.
     */
    public final Object target;
    /**
     * Picks the switch branch in both callbacks. Kinds with no case of their own fall to each
     * switch's default, which differs between the two methods.
     */
    public final int kind;


    public CallbackHandler(Object callbackTarget, int callbackKind) {
        this.kind = callbackKind;
        this.target = callbackTarget;
    }


    /**
     * Only kinds 5 and 11 react to failure. Kinds 0 to 4, 6 to 10 and any unlisted kind return at
     * once, and args is never read.
     */
    @Override
    public final void onFailed(Object... args) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return;
            // The puzzle photo upload failed. The host's status panel gets update(2, false) before
            // the toast is shown, and an exception from either step is logged instead of thrown.
            case 5: {
                WordGameManager manager = (WordGameManager) this.target;
                try {
                    manager.host.getStatusPanel().update(2, false);
                    manager.activity.showToast("Puzzle photo not uploaded to server");
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Tells the updater's owner the item is ready even on failure, then falls through into
            // the shared return of kinds 6 to 10. No try wraps this call.
            case 11:
                ViewUpdater updater = (ViewUpdater) this.target;
                updater.owner.onItemReady();
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return;
            default:
                return;
        }
    }

    /**
     * Each kind reads only the args it needs. Kinds 13, 16, 20, 22, 23, 24 and 28 use args[0], so
     * callers of the other kinds may pass none. Kind 11 does nothing here, and any unlisted kind
     * runs target as a Runnable.
     */
    @Override
    public final void onSuccesfull(Object... args) {
        switch (kind) {
            // The payload is an ImageChangeListener whose owner, animator, container and views
            // fields are cast as needed. If the session panel's current stats exist and are
            // loaded, the image view is removed. Otherwise the overlay views are restored with
            // animation at the callback's position.
            case 0: {
                ImageLoadCallback loadCallback = (ImageLoadCallback) this.target;
                ImageChangeListener listener = (ImageChangeListener) loadCallback.payload;
                try {
                    if (((SessionController) listener.owner).panel.getCurrentStats() != null && ((SessionController) listener.owner).panel.getCurrentStats().loaded) {
                        ((GameOverlayController) listener.animator).removeViewSafely((RelativeLayout) listener.container, (ImageViewObserver) listener.imageView, null);
                    } else {
                        // The restore call is given a router that wraps this handler under kind 29
                        // as its callback.
                        CallbackRouter callbackRouter = new CallbackRouter(this, 29);
                        GameOverlayController.restoreLayoutAnimated((GameOverlayController) listener.animator, (ArrayList) listener.views, ((SessionController) listener.owner).panel.overlayView, loadCallback.position, true, callbackRouter);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // For an item of height 1, it reveals the matching entry row in the panel of type "3",
            // plays the number animation on the layout host's first child and hides the queue.
            // Every item, whatever its height, is then enqueued in the media cache, and a send is
            // tried with a GameCallbacks of kind 18 that wraps this handler.
            case 1: {
                ViewTask task = (ViewTask) this.target;
                ActionCallback actionCallback = (ActionCallback) task.payload;
                try {
                    OverlayItem item = (OverlayItem) actionCallback.arg;
                    if (item.height == 1) {
                        View entryView = LiveOverlayController.findEntryView(((GameOverlayController) actionCallback.owner).gameState.panel.statusPanel.findPanelByType("3"), item, 2);
                        // The entry view is null when no row matches the item. The animation,
                        // queue and cache steps still run then.
                        if (entryView != null) {
                            if (item.height == 1) {
                                entryView.findViewById(2131362358).setVisibility(View.VISIBLE);
                            }
                            entryView.findViewById(2131362379).setVisibility(View.VISIBLE);
                        }
                        GameOverlayController overlayController = (GameOverlayController) actionCallback.owner;
                        overlayController.showNumberAnimation(overlayController.gameState.panel.layoutHost.getFirstChild());
                        ((GameOverlayController) actionCallback.owner).gameState.panel.queue.setVisible(false);
                    }
                    ((GameOverlayController) actionCallback.owner).gameState.panel.mediaCache.enqueue(item);
                    ((GameOverlayController) actionCallback.owner).gameState.panel.mediaCache.trySend(1, true, 5000, new GameCallbacks(this, 18));
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Items of other heights do nothing here. A null next item or a wrong target type is
            // logged.
            case 2: {
                try {
                    RewardCallback rewardCallback = (RewardCallback) this.target;
                    OverlayItem nextItem = rewardCallback.next;
                    if (nextItem.height == 1) {
                        rewardCallback.host.gameState.panel.layoutHost.showCoinAnimation(nextItem);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 3: {
                try {
                    // When the session panel has no current stats, every step below is skipped: no
                    // payment, no count change and no follow-up callback.
                    if (((SessionController) ((PostShowRunnable) this.target).panel.tertiary).panel.getCurrentStats() != null) {
                        SessionController session = (SessionController) ((PostShowRunnable) this.target).panel.tertiary;
                        // Only the host (live mode on) pays the shown winner its share through the
                        // bridge (buyItem). The count, label and callback steps run either way.
                        if (session.liveEnabled) {
                            session.bridge.buyItem(session.panel.getCurrentStats(), ((PostShowRunnable) this.target).item);
                        }
                        PostShowRunnable postShow = (PostShowRunnable) this.target;
                        // Takes the shown value off the item's count, e.g. count 10 and value 3
                        // leave 7. No lower bound is applied here.
                        postShow.item.count -= postShow.value;
                        postShow.label.setVisibility(View.VISIBLE);
                        ((PostShowRunnable) this.target).callback.onSuccesfull();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Reloads the status panel entries of the session reached through the settings
            // dialog's presenter. Kinds 8, 14 and 21 do the same through other owners.
            case 4: {
                try {
                    ((SessionController) ((BroadcastSettingsDialog) this.target).presenter.session).panel.statusPanel.refreshPanelEntries();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Success for kind 5 starts a new round directly, with no try, so an exception here
            // reaches the caller.
            case 5: {
                ((WordGameManager) this.target).sendNewRound();
                return;
            }
            // Decides whether the entry belongs to the current user by comparing the user id with
            // entry.model.getJoinedAt(). If that comparison throws, the error is logged and
            // nextTurn is skipped.
            case 6: {
                TaskCallback taskCallback = (TaskCallback) this.target;
                PuzzleEntry entry = (PuzzleEntry) taskCallback.payload;
                boolean isOwnEntry;
                try {
                    isOwnEntry = AppSession.instance.currentUser.getUserId().equals(entry.model.getJoinedAt());
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                WordGameBase game = (WordGameBase) taskCallback.owner;
                try {
                    if (isOwnEntry) {
                        // The gift image goes out only for the user's own entry with more than 10
                        // attempts: 11 sends, 10 does not. nextTurn runs in either case.
                        if (entry.attempts > 10) {
                            WordGameBase.sendGiftImage(game);
                        }
                    }
                    game.nextTurn();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Advances the turn with no try around it, so errors propagate to the caller.
            case 7:
                ((WordGameBase) this.target).nextTurn();
                return;
            // Panel refresh reached through the coin dialog's session owner. A null anywhere on
            // that chain is logged.
            case 8: {
                try {
                    ((CoinDialogController) this.target).session.owner.options.panel.statusPanel.refreshPanelEntries();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Saves the level of the listener's owner with true as the flag. A failure is logged
            // and not retried.
            case 9: {
                try {
                    LevelController.saveLevel(((ActionClickListener2) this.target).owner, true);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Deletes the selected page's file when a page is selected and its file still exists,
            // then reloads the level list and dismisses the owner's dialog. If an earlier step
            // throws, the dialog stays open.
            case 10: {
                ActionClickListener2 clickListener = (ActionClickListener2) this.target;
                try {
                    BroadcastController controller = clickListener.owner.game;
                    LevelPicker levelPicker = controller.setupDialog.sceneView;
                    PageLabel selectedPage = (PageLabel) controller.stateHolder.config.source;
                    if (selectedPage != null) {
                        File file = new File(selectedPage.path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    levelPicker.reloadLevels(true);
                    clickListener.owner.dialog.dismiss();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 11:
                return;
            // Runs three steps on the renderer's primary controller in order: flush pending
            // actions, play the hit sound, set the session state to 3. A throw in one step skips
            // the steps after it. The renderer cast sits outside the try.
            case 12: {
                GalbeRioRenderer renderer = (GalbeRioRenderer) ((ActionRunnable) this.target).owner;
                try {
                    ((BroadcastController) renderer.primary).pendingActions.flush();
                    ((BroadcastController) renderer.primary).audioController.playSound(0, "meteorite_glowline_hit");
                    ((BroadcastController) renderer.primary).sessionHolder.getSession().setState(3);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 13: {
                try {
                    // args[0] may be an Integer or a numeric string, since it is turned into text
                    // and then parsed, e.g. "255" becomes 255. A non-numeric value throws, is
                    // logged, and leaves both the level and the card unchanged.
                    int color = Integer.parseInt(String.valueOf(args[0]));
                    CustomLevelDialog owner = ((DialogActionListener) this.target).owner;
                    // The level's color is stored before the card is painted, so a failure while
                    // painting still keeps the stored color.
                    owner.level.bgColor = color;
                    owner.colorCard.setCardBackgroundColor(color);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Panel refresh reached through the custom level dialog's presenter and overlay host.
            case 14: {
                try {
                    ((CustomLevelDialog) this.target).presenter.overlayHost.options.panel.statusPanel.refreshPanelEntries();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // The click handler holds the anchor view (first), the level label (second) and the
            // dialog (third). The level file is deleted, the levels are renumbered and the spinner
            // is refilled. If any of that throws, the handler returns without closing the dialog.
            case 15: {
                ClickHandler clickHandler = (ClickHandler) this.target;
                CustomLevelDialog levelDialog = (CustomLevelDialog) clickHandler.third;
                try {
                    AppUtils.deleteLevelFile(new File(((LevelLabel) clickHandler.second).fileName));
                    LevelManager.renumberLevels();
                    CustomLevelDialog.populateSpinner(levelDialog, false);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                View anchorView = (View) clickHandler.first;
                try {
                    // The anchor view's tag is expected to hold the AlertDialog to close. A null
                    // tag leaves nothing to dismiss.
                    if (anchorView.getTag() != null) {
                        ((androidx.appcompat.app.AlertDialog) anchorView.getTag()).dismiss();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Paints the card with the parsed color and keeps the same int as the card's tag.
            // Parsing works as in kind 13, and a bad value changes neither.
            case 16: {
                ActionClickListener actionListener = (ActionClickListener) this.target;
                try {
                    int color2 = Integer.parseInt(String.valueOf(args[0]));
                    ((CardView) actionListener.target).setCardBackgroundColor(color2);
                    ((CardView) actionListener.target).setTag(color2);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Refreshes the two labels from the item: the count as plain text and the price with a
            // leading minus, e.g. price 50 shows "-50".
            case 17: {
                ItemClickListener itemListener = (ItemClickListener) this.target;
                try {
                    itemListener.titleView.setText(String.valueOf(itemListener.item.count));
                    itemListener.subtitleView.setText("-" + itemListener.item.price);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Same display as kind 17, for a healing item held in the listener's context: its
            // stock, and its price with a leading minus.
            case 18: {
                MultiClickListener multiListener = (MultiClickListener) this.target;
                try {
                    ((TextView) multiListener.argument).setText(String.valueOf(((HealingItem) multiListener.context).stock));
                    ((TextView) multiListener.extra).setText("-" + ((HealingItem) multiListener.context).price);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // The recorder is reached through the game handler's owner cast to
            // LiveBroadcastController, and it is given null data with the flag true.
            case 19: {
                try {
                    ((LiveBroadcastController) ((GameHandler) this.target).owner).recorder.onDataLoaded(null, true);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Like kind 13, but the parsed color is stored on the board callback held in first and
            // painted on the card held in second.
            case 20: {
                try {
                    int color3 = Integer.parseInt(String.valueOf(args[0]));
                    ClickHandler colorHandler = (ClickHandler) this.target;
                    ((BoardCallback) colorHandler.first).color = color3;
                    ((CardView) colorHandler.second).setCardBackgroundColor(color3);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Panel refresh reached through the game setup dialog's controller.
            case 21: {
                try {
                    ((GameSetupDialog) this.target).controller.holder.options.panel.statusPanel.refreshPanelEntries();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 22: {
                try {
                    Bitmap bitmap = ImageLoader.drawableToBitmap((Drawable) args[0]);
                    // Only the width is checked. A 300 by 200 bitmap is scaled to 128 by 128,
                    // while one 128 wide or less passes unchanged whatever its height. args[0]
                    // must be a Drawable, and the result goes to the target LoadCallback's
                    // success.
                    if (bitmap.getWidth() > 128) {
                        ImageLoader.getInstance();
                        bitmap = ImageLoader.scaleTo(bitmap, 128, 128, true);
                    }
                    ((LoadCallback) this.target).onSuccesfull(bitmap);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // The listener holds the tile in item, the board controller in host, the revived tile
            // in target and the TileData in extra.
            case 23: {
                ResultListener resultListener = (ResultListener) this.target;
                TileCell tile = (TileCell) resultListener.item;
                BoardController boardController = (BoardController) resultListener.host;
                try {
                    // Cracks the image passed in args[0] for the tile and gives that bitmap to the
                    // revived tile. The revive then plays between the two tiles and reports to a
                    // relay of kind 25 that wraps this handler.
                    Bitmap crackedBmp = BoardController.applyCrackEffect(boardController, tile, (Bitmap) args[0]);
                    TileCell revivedTile = (TileCell) resultListener.target;
                    revivedTile.bitmap = crackedBmp;
                    EventRelay relay = new EventRelay(this, 25);
                    BoardController.playRevive(boardController, tile, revivedTile, (TileData) resultListener.extra, relay);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // args[0] must be the TileCell to handle. The CallHolder comes from the dispatcher's
            // target.
            case 24: {
                try {
                    CallHolder callHolder = (CallHolder) ((TouchDispatcher) this.target).target;
                    CallHolder.handleTile(callHolder, (TileCell) args[0]);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Forwards success to the callback of the slide-in task that owns the TaskCallback.
            case 25: {
                try {
                    ((SlideInTask) ((TaskCallback) this.target).owner).callback.onSuccesfull();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Advances the owner's count queue. Kind 27 does the same for the reply queue.
            case 26: {
                try {
                    ((ImageLoadedCallback) this.target).owner.processCountQueue();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 27: {
                try {
                    ((ImageLoadedCallback) this.target).owner.processReplyQueue();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 28: {
                ChoiceClickListener choiceListener = (ChoiceClickListener) this.target;
                try {
                    // args[0] is the chosen reason text. The dialog in the container's tag is
                    // dismissed first, then the reply is sent with 0 as its last argument, so a
                    // failed dismiss means no reply is sent.
                    String reason = (String) args[0];
                    ((androidx.appcompat.app.AlertDialog) choiceListener.container.getTag()).dismiss();
                    InviteUi.sendInviteReply(choiceListener.owner, choiceListener.invite, choiceListener.model, reason, 0);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Every kind above 28 or below 0 lands here, and the target must then be a Runnable.
            // No try wraps the run.
            default:
                ((Runnable) this.target).run();
                return;
        }
    }


    private final void noOp1(Object... args) {
    }

    private final void noOp2(Object... args) {
    }

    private final void noOp3(Object... args) {
    }

    private final void noOp4(Object... args) {
    }

    private final void noOp5(Object... args) {
    }

    private final void noOp6(Object... args) {
    }

    private final void noOp7(Object... args) {
    }

    private final void noOp8(Object... args) {
    }

    private final void noOp9(Object... args) {
    }

    private final void noOp10(Object... args) {
    }

    private final void noOp11(Object... args) {
    }

    private final void noOp12(Object... args) {
    }

    private final void noOp13(Object... args) {
    }

    private final void noOp14(Object... args) {
    }

    private final void noOp15(Object... args) {
    }

    private final void noOp16(Object... args) {
    }

    private final void noOp17(Object... args) {
    }

    private final void noOp18(Object... args) {
    }

    private final void noOp19(Object... args) {
    }

    private final void noOp20(Object... args) {
    }

    private final void noOp21(Object... args) {
    }

    private final void noOp22(Object... args) {
    }

    private final void noOp23(Object... args) {
    }

    private final void noOp24(Object... args) {
    }

    private final void noOp25(Object... args) {
    }

    private final void noOp26(Object... args) {
    }

    private final void noOp27(Object... args) {
    }

    private final void noOp28(Object... args) {
    }

    private final void noOp29(Object... args) {
    }

}
