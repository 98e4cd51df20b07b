/*
 * Runs one deferred action picked by kind, casting the single subject to whatever that branch
 * needs, so one Runnable type can be posted for many unrelated UI, timer, media and effect steps.
 * Most branches wrap their work in a try block and send failures to CrashReporter instead of
 * throwing into the posting thread. Several branches are one tick of a game countdown: they read
 * or decrement a shared time value, refresh a text view, and stop their timer and end the session
 * once time runs out or the game is finished. Branch 28 is a render loop that posts queued row
 * animations back as new branch-27 instances, and branch 1 hands this object on inside an
 * ActionListener.
 */
package app.ui3;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.audiomix.PlayerController;
import app.audiomix.ProgressTicker;
import app.audiomix.PlayerLauncher;
import app.audiomix.StoryPlayer;
import app.audiomix.ViewUpdater;
import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.BoardController;
import app.bubble.BubbleBoard;
import app.bubble.BubbleBoardController;
import app.bubble.DialogShowListener;
import app.bubble.EventRelay;
import app.bubble.LevelController;
import app.bubble2.ArcTrail;
import app.bubble2.ItemSource;
import app.bubble2.OverlayTask;
import app.candy.CandyCellAnimator;
import app.capture.WindowPositionTask;
import app.customgame.BroadcastOverlayController;
import app.customgame.GameDialogController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.ActionListener;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.dialog.PositiveClickListener;
import app.draw.toolbar.EditToolbar;
import app.effects.AnimatedRowLayout;
import app.effects.RenderThread;
import app.gifts.GameHandler;
import app.gamehelp.HelpDialogController;
import app.media.MediaRunnable;
import app.media2.CameraRecorder;
import app.game2.TileGrid;
import app.broadcast.ui.ControllerHolder;
import app.ui.MatchScreen;
import app.ui2.DispatchTask;
import app.ui2.DispatchTimerTask;
import app.ui2.GalbeRioRenderer;
import app.ui4.LoadCallback;
import app.ui4.LottieLoader;
import app.ui4.ProgressDialogHelper;
import app.ui4.ViewConfig;
import game.board.Tile;
import game.board.TooltipOverlay;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.ParticleBurstView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Both fields are final, so reposting the same instance runs the same branch on the same subject
 * object again.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Branch selector; values 0 to 28 have their own cases, and any other value, negative ones
     * included, falls to the default Tile branch.
     */
    public final int kind;
    /**
     * Untyped payload whose runtime class must match what the chosen branch casts it to; in
     * several branches that cast sits outside the try block, so a mismatch leaves run instead of
     * being logged.
     */
    public final Object subject;

    /**
     * Argument order is subject first, then kind, the reverse of the field order.
     */
    public ActionRunnable(Object subject, int kind) {
        this.kind = kind;
        this.subject = subject;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object subject = this.subject;
        switch (i) {
            // Expects an ActionListener whose owner is an ActionRunnable holding a
            // WindowPositionTask; kind 1 passes itself into such a task when it starts the burst.
            // The image is removed before the scan below, so only other children count.
            case 0:
                try {
                    ((ImageView) ((WindowPositionTask) ((ActionRunnable) ((ActionListener) subject).owner).subject).params).setImageDrawable(null);
                    ((ViewGroup) ((WindowPositionTask) ((ActionRunnable) ((ActionListener) subject).owner).subject).view).removeView((ImageView) ((WindowPositionTask) ((ActionRunnable) ((ActionListener) subject).owner).subject).params);
                    // the burst view stays as long as another particle animation is still attached
                    ViewGroup animationContainer = (ViewGroup) ((WindowPositionTask) ((ActionRunnable) ((ActionListener) subject).owner).subject).view;
                    boolean animationRunning = false;
                    if (animationContainer != null) {
                        for (int index = 0; index < animationContainer.getChildCount(); index++) {
                            // Calling equals on the literal means children with a null tag are
                            // skipped without a NullPointerException.
                            if ("particle-animation".equals(animationContainer.getChildAt(index).getTag())) {
                                animationRunning = true;
                                break;
                            }
                        }
                    }
                    if (!animationRunning) {
                        ((ParticleBurstView) ((BoardEffects) ((WindowPositionTask) ((ActionRunnable) ((ActionListener) subject).owner).subject).owner).comboView).particles.clear();
                        ((ParticleBurstView) ((BoardEffects) ((WindowPositionTask) ((ActionRunnable) ((ActionListener) subject).owner).subject).owner).comboView).invalidate();
                        ((ParticleBurstView) ((BoardEffects) ((WindowPositionTask) ((ActionRunnable) ((ActionListener) subject).owner).subject).owner).comboView).setVisibility(View.GONE);
                    }
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            // The fourth burst argument is true when the view is not the host's. Passing this into
            // the ActionListener lets the completion reach the same WindowPositionTask again.
            case 1:
                // The task's owner must be a BoardEffects whose host is a JBlockView, and params
                // must be an ImageView; these first two casts run before the try, so a wrong
                // subject throws out of run.
                WindowPositionTask windowPositionTask = (WindowPositionTask) subject;
                BoardEffects boardEffects = (BoardEffects) windowPositionTask.owner;
                try {
                    ((ParticleBurstView) boardEffects.comboView).burst((ImageView) windowPositionTask.params, 3, windowPositionTask.x, !((JBlockView) boardEffects.host).isHost, new ActionListener(this, 17));
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            // Makes visible the TextView that a kind-1 UiUpdateTask stored as its target; that
            // task passes itself to the CandyCellAnimator it creates, which is how it is reached
            // here. No try block surrounds this, so any cast failure propagates.
            case 2:
                ((TextView) ((UiUpdateTask) ((CandyCellAnimator) ((DispatchTask) subject).target).data).target).setVisibility(View.VISIBLE);
                break;
            case 3:
                // One countdown tick for a JBlockView; this branch only reads state.time and does
                // not lower it. Once time is negative or the game is flagged finished, ticking
                // stops before finishGame(true); otherwise the time is shown and, below 10, the
                // timer background is applied again on every tick.
                JBlockView jBlockView = ((RefreshTask) subject).board;
                try {
                    if (jBlockView.state.time < 0 || jBlockView.state.finished) {
                        jBlockView.stopTicking();
                        jBlockView.finishGame(true);
                    } else {
                        jBlockView.hintText.setText(DateUtils.formatMinutes(jBlockView.state.time));
                        if (jBlockView.state.time < 10) {
                            jBlockView.hintText.setBackground(jBlockView.activity.getDrawable(R.drawable.timer_background));
                        }
                    }
                    // Runs after either branch, so cell countdowns also advance on the tick that
                    // ends the game.
                    JBlockView.tickCellCountdowns(jBlockView);
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 4:
                RefreshTask refreshTask = (RefreshTask) subject;
                try {
                    // Unlike branch 3 this stops at zero rather than below it, and it decrements
                    // before displaying: with time 1 the tick shows 0 and pushes 0 to the status
                    // panel, and the next tick sees 0, stops the countdown and finishes the
                    // session with false.
                    if (refreshTask.board.state.finished || refreshTask.board.state.time <= 0) {
                        refreshTask.board.stopCountdown();
                        ((SessionController) refreshTask.board.host.session).finishSession(false);
                    } else {
                        refreshTask.board.state.time--;
                        refreshTask.board.infoText.setText(DateUtils.formatMinutes(refreshTask.board.state.time));
                        ((SessionController) refreshTask.board.host.session).panel.statusPanel.setCountdown(refreshTask.board.state.time);
                    }
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 5:
                try {
                    // The action is logged before the tooltip is hidden, so the log entry is
                    // written even if hide throws.
                    AppUtils.logAction(222);
                    ((TooltipOverlay) ((TaskHandler) subject).target).hide(true);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 6:
                // The owner is read outside the try; everything after runs while holding the
                // owner's monitor, so other code synchronized on the same WordGameBase cannot
                // interleave with this pass over pendingGuesses.
                WordGameBase wordGameBase = ((RoundTimer) subject).owner;
                synchronized (wordGameBase) {
                    try {
                        ArrayList solvedEntries = new ArrayList();
                        // Every pending guess gets its selected flag rewritten here, solved ones
                        // true and the rest false, even when the round ends up calling nextTurn.
                        for (int index = 0; index < wordGameBase.pendingGuesses.size(); index++) {
                            PuzzleEntry puzzleEntry = (PuzzleEntry) wordGameBase.pendingGuesses.get(index);
                            if (PuzzleGame.isSolved(puzzleEntry.text)) {
                                puzzleEntry.selected = true;
                                solvedEntries.add(puzzleEntry);
                            } else {
                                puzzleEntry.selected = false;
                            }
                        }
                        // With no solved entry, or a roundLimit of zero or less, the round moves
                        // on through nextTurn and no counts are assigned.
                        if (solvedEntries.size() > 0 && wordGameBase.roundLimit > 0) {
                            // The budget is the round's width when the mode code is allowed and
                            // its height otherwise; it caps the total count handed out to entries.
                            int budget = SessionController.isAllowed(wordGameBase.getConfig().modeCode) ? wordGameBase.round.width : wordGameBase.round.height;
                            // maxPriority starts at 0, so if none of the first five solved entries
                            // has a positive priority the division below is by zero and throws
                            // ArithmeticException, which the catch logs without calling
                            // popNextEntry or nextTurn.
                            int maxPriority = 0;
                            int remainingBudget = budget;
                            // highest priority among the first five entries
                            for (int index = 0; index < solvedEntries.size(); index++) {
                                if (index < 5) {
                                    int priority = ((PuzzleEntry) solvedEntries.get(index)).priority;
                                    if (maxPriority < priority) {
                                        maxPriority = priority;
                                    }
                                }
                            }
                            ArrayList rejectedEntries = new ArrayList();
                            int allocatedTotal = 0;
                            int assignedTotal = 0;
                            for (int index = 0; index < solvedEntries.size(); index++) {
                                PuzzleEntry candidate = (PuzzleEntry) solvedEntries.get(index);
                                candidate.count = 0;
                                // A lower priority than the maximum gives a larger weight; the
                                // entry holding the maximum gets weight 0, and only a negative
                                // gap, possible just for entries past the first five, is raised to
                                // 1.
                                int gap = maxPriority - candidate.priority;
                                int weight = gap < 0 ? 1 : gap;
                                // The division is integer division, so Math.round receives an
                                // already truncated int, and a zero share is raised to 1. Example:
                                // budget 10 and priorities 1, 3, 5 give maxPriority 5; shares are
                                // 4*10/5 = 8 (remaining 2), then 2*2/5 = 0 raised to 1 (remaining
                                // 1), then 0*1/5 = 0 raised to 1, totalling exactly 10.
                                int share = Math.round((weight * remainingBudget) / maxPriority);
                                if (share == 0) {
                                    share = 1;
                                }
                                // allocatedTotal also counts shares of rejected entries, so once
                                // it passes the budget every later entry is rejected too; entries
                                // at index 5 or beyond are always rejected and keep count 0.
                                allocatedTotal += share;
                                if (share <= 0 || allocatedTotal > budget || index >= 5) {
                                    rejectedEntries.add(candidate);
                                } else {
                                    candidate.count = share;
                                    remainingBudget -= share;
                                }
                            }
                            // Rejected entries are removed in a second pass rather than while the
                            // indexed loop above is still walking solvedEntries.
                            Iterator rejectedIterator = rejectedEntries.iterator();
                            while (rejectedIterator.hasNext()) {
                                solvedEntries.remove((PuzzleEntry) rejectedIterator.next());
                            }
                            // If every solved entry was rejected, neither popNextEntry nor
                            // nextTurn runs on this tick.
                            if (solvedEntries.size() > 0) {
                                Iterator entryIterator = solvedEntries.iterator();
                                while (entryIterator.hasNext()) {
                                    assignedTotal += ((PuzzleEntry) entryIterator.next()).count;
                                }
                                // Leftover is the part of the budget the kept shares did not use;
                                // the bonus uses integer division, so leftover 5 over two kept
                                // entries adds 2 to each and leaves 1 unassigned, and a leftover
                                // smaller than the entry count adds nothing.
                                int leftover = budget - assignedTotal;
                                if (leftover > 0) {
                                    // spread what is left evenly over the kept entries
                                    int bonus = Math.round(leftover / solvedEntries.size());
                                    if (bonus > 0) {
                                        Iterator bonusIterator = solvedEntries.iterator();
                                        while (bonusIterator.hasNext()) {
                                            ((PuzzleEntry) bonusIterator.next()).count += bonus;
                                        }
                                    }
                                }
                                // The kept entries, each with a count of at least 1 plus any
                                // bonus, are handed to popNextEntry.
                                wordGameBase.popNextEntry(solvedEntries);
                            }
                        } else {
                            wordGameBase.nextTurn();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                break;
            case 7:
                // The time is written to statusText before the stop check, so every tick,
                // including the one that stops the timer, shows the value it found. Stopping needs
                // a time below zero or finished current stats; otherwise the value is lowered by
                // one after display.
                try {
                    ((BoardController) ((DispatchTimerTask) subject).payload).statusText.setText(DateUtils.formatMinutes(((BoardController) ((DispatchTimerTask) subject).payload).session.stateHolder.time));
                    if (((BoardController) ((DispatchTimerTask) subject).payload).session.stateHolder.time < 0 || ((BoardController) ((DispatchTimerTask) subject).payload).session.owner.options.panel.getCurrentStats().finished) {
                        ((BoardController) ((DispatchTimerTask) subject).payload).stopTimer();
                    } else {
                        // Equality with 10 means the red text colour and timer background are
                        // applied once, on the tick that shows 10, and then stay on the view.
                        if (((BoardController) ((DispatchTimerTask) subject).payload).session.stateHolder.time == 10) {
                            ((BoardController) ((DispatchTimerTask) subject).payload).statusText.setTextColor(((BoardController) ((DispatchTimerTask) subject).payload).session.activity.getColor(R.color.light_red));
                            ((BoardController) ((DispatchTimerTask) subject).payload).statusText.setBackground(AppCompatResources.getDrawable(((BoardController) ((DispatchTimerTask) subject).payload).session.activity, R.drawable.timer_background));
                        }
                        ((BoardController) ((DispatchTimerTask) subject).payload).session.stateHolder.time--;
                    }
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 8:
                try {
                    // Same shape as branch 4, for a GameHandler whose owner is a
                    // BroadcastController: stop and finish at finished or a time of zero or less,
                    // else decrement and show the new value in the handler's extra TextView and
                    // the status panel countdown.
                    GameHandler gameHandler = (GameHandler) ((DispatchTimerTask) subject).payload;
                    if (((BroadcastController) gameHandler.owner).stateHolder.finished || ((BroadcastController) gameHandler.owner).stateHolder.time <= 0) {
                        gameHandler.stopTimer();
                        ((BroadcastController) ((GameHandler) ((DispatchTimerTask) subject).payload).owner).owner.options.finishSession(false);
                    } else {
                        ((BroadcastController) gameHandler.owner).stateHolder.time--;
                        ((TextView) ((GameHandler) ((DispatchTimerTask) subject).payload).extra).setText(DateUtils.formatMinutes(((BroadcastController) ((GameHandler) ((DispatchTimerTask) subject).payload).owner).stateHolder.time));
                        ((BroadcastController) ((GameHandler) ((DispatchTimerTask) subject).payload).owner).owner.options.panel.statusPanel.setCountdown(((BroadcastController) ((GameHandler) ((DispatchTimerTask) subject).payload).owner).stateHolder.time);
                    }
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 9:
                // Signals the LoadCallback kept in the ActionRunnable3's second slot with a null
                // result; branch 25 does exactly the same.
                try {
                    ((LoadCallback) ((ActionRunnable3) subject).second).onSuccesfull(null);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 10:
                // These casts run before the try; the thumbnail file location is derived from
                // path, and the toolbar supplies both the activity and the canvas.
                PositiveClickListener positiveClickListener = (PositiveClickListener) subject;
                String path = (String) positiveClickListener.path;
                EditToolbar editToolbar = (EditToolbar) positiveClickListener.toolbar;
                BaseActivity baseActivity = editToolbar.activity;
                try {
                    File thumbnailFile = CameraRecorder.getThumbnailFile(path);
                    editToolbar.canvas.setDrawingCacheEnabled(true);
                    Bitmap mainbitmap = editToolbar.canvas.getMainbitmap();
                    // try-with-resources closes the stream before exportPhoto reads the file, so
                    // the PNG is fully written by then; PNG is lossless, so the quality value 100
                    // has no effect.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(thumbnailFile)) {
                        mainbitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    }
                    AppUtils.exportPhoto(baseActivity, thumbnailFile, "P");
                    // The success toast appears only after both the write and the export returned
                    // normally; any failure is logged and no toast is shown.
                    baseActivity.showToast(AppUtils.getString(R.string.app_save_success));
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 11:
                try {
                    ((ItemSource) subject).execute();
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 12:
                BubbleBoard bubbleBoard = (BubbleBoard) subject;
                try {
                    bubbleBoard.game.audioController.playSound(0, "key_bubble_hit");
                    BroadcastController broadcastController = bubbleBoard.game;
                    // In preview mode the animations go into the view coordinator's target;
                    // otherwise into the view found by winAnimationContainer in the owner's
                    // activity.
                    ViewGroup viewGroup = broadcastController.isPreview ? (ViewGroup) broadcastController.viewCoordinator.target : (ViewGroup) broadcastController.owner.activity.findViewById(R.id.winAnimationContainer);
                    ViewConfig config = ViewConfig.create();
                    config.activity = bubbleBoard.game.activity;
                    config.width = bubbleBoard.game.sessionHolder.width;
                    config.height = bubbleBoard.game.sessionHolder.height;
                    config.container = viewGroup;
                    config.tag = "sparkle2.zip";
                    config.rightMargin = 1;
                    LottieLoader.instance.createAnimation(config);
                    // A second config object is created rather than reusing the first, so the two
                    // animations, sparkle2.zip and sparkle.zip, each get their own settings with
                    // the same size and container.
                    ViewConfig secondConfig = ViewConfig.create();
                    secondConfig.activity = bubbleBoard.game.activity;
                    secondConfig.width = bubbleBoard.game.sessionHolder.width;
                    secondConfig.height = bubbleBoard.game.sessionHolder.height;
                    secondConfig.container = viewGroup;
                    secondConfig.tag = "sparkle.zip";
                    secondConfig.rightMargin = 1;
                    LottieLoader.instance.createAnimation(secondConfig);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 13:
                try {
                    LevelController.process((LevelController) ((DialogShowListener) subject).owner);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 14:
                try {
                    // Check and write happen under the controller's lock; this branch only sets
                    // the engine model's paused flag to true and never clears it.
                    synchronized (((BubbleBoardController) subject).lock) {
                        if (((BubbleBoardController) subject).paused && ((BubbleBoardController) subject).engine != null) {
                            ((TileGrid) ((BubbleBoardController) subject).engine.model).paused = true;
                        }
                    }
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 15:
                try {
                    ((ProgressDialogHelper) subject).show(false);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            // No try block here, so an exception from advanceItem leaves run.
            case 16:
                ((PlayerLauncher) subject).player.advanceItem(false);
                break;
            case 17:
                // Fully qualified because app.capture.ActionRunnable shares this class's simple
                // name; its owner must be a TaskHandler holding a ViewUpdater, and its target is
                // the bitmap to show.
                app.capture.ActionRunnable actionRunnable = (app.capture.ActionRunnable) subject;
                ViewUpdater viewUpdater = (ViewUpdater) ((TaskHandler) actionRunnable.owner).holder;
                Bitmap bitmap = (Bitmap) actionRunnable.target;
                StoryPlayer storyPlayer = viewUpdater.owner;
                // The image view is made visible before the bitmap is fitted to its parent, and
                // onItemReady is called only after both; none of this is inside a try block.
                storyPlayer.imageObserver.setVisibility(View.VISIBLE);
                StoryPlayer.fitBitmapToParent(storyPlayer.imageObserver, bitmap);
                storyPlayer.onItemReady();
                break;
            case 18:
                // Polls playback; once this branch sets running to false at the end of playback,
                // later ticks do nothing.
                PlayerController playerController = ((ProgressTicker) subject).owner;
                try {
                    if (playerController.running) {
                        ((ProgressTicker) subject).elapsedMs = playerController.player.currentPosition();
                        if (playerController.player.state == 1) {
                            // State 1 posts MediaRunnable kind 4 with false to the UI thread; the
                            // same tick can still post the true variant below if the end is also
                            // reached.
                            playerController.activity.runOnUiThread(new MediaRunnable(4, playerController, false));
                        }
                        int duration = ((ProgressTicker) subject).durationMs;
                        int endOffset = playerController.endOffset;
                        // An endOffset of 0 means play to the full duration: with durationMs 30000
                        // and endOffset 0, the end is reached once elapsedMs is at least 30000.
                        if (endOffset == 0) {
                            endOffset = duration;
                        }
                        if (playerController.player.state == 0 || ((ProgressTicker) subject).elapsedMs >= endOffset) {
                            playerController.activity.runOnUiThread(new MediaRunnable(4, playerController, true));
                            playerController.running = false;
                        }
                    }
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    break;
                }
            case 19:
                GalbeRioRenderer galbeRioRenderer = (GalbeRioRenderer) subject;
                // The combo timer is switched on and stamped with the current wall-clock time
                // before any pieces are built.
                try {
                    ((BroadcastController) galbeRioRenderer.primary).audioController.playSound(0, "marble_load");
                    ((BroadcastController) galbeRioRenderer.primary).stateHolder.comboTimer.active = true;
                    ((BroadcastController) galbeRioRenderer.primary).stateHolder.comboTimer.since = System.currentTimeMillis();
                    ArcTrail arcTrail = new ArcTrail((GameHandler) galbeRioRenderer.workMat);
                    ArrayList pieceEntries = new ArrayList();
                    // Twenty slots are built, each with its own index; if createSlot throws, the
                    // inner catch logs it and breaks, so buildFaceGroups still runs with the slots
                    // made so far.
                    for (int index = 0; index < 20; index++) {
                        try {
                            pieceEntries.add(GameHandler.createSlot(new OverlayTask(arcTrail, index, 0), null, index, 20L, arcTrail.startTime));
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                            break;
                        }
                    }
                    // The EventRelay is given this runnable with kind 2.
                    galbeRioRenderer.buildFaceGroups(pieceEntries, new EventRelay(this, 2));
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 20:
                // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the help dialog
                // window take focus and work with the soft keyboard; FLAG_NOT_TOUCH_MODAL passes
                // touches outside it to windows behind, and FLAG_WATCH_OUTSIDE_TOUCH delivers
                // ACTION_OUTSIDE for them. Using each flag as both value and mask sets that bit
                // alone.
                try {
                    ((HelpDialogController) ((ControllerHolder) subject).controller).dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    ((HelpDialogController) ((ControllerHolder) subject).controller).dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    ((HelpDialogController) ((ControllerHolder) subject).controller).dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 21:
                HelpDialogController helpDialogController = (HelpDialogController) subject;
                try {
                    Dialog dialog = helpDialogController.dialog;
                    // The null and isShowing checks keep dismiss from running on a dialog that was
                    // never created or is no longer showing.
                    if (dialog != null && dialog.isShowing()) {
                        helpDialogController.dialog.dismiss();
                    }
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 22:
                app.call.StreamSession streamSession = (app.call.StreamSession) subject;
                try {
                    // The DelegatingCallback is given this runnable with kind 1.
                    app.call.StreamSession.sendEndSession(streamSession, streamSession.sessionInfo.tag, streamSession.sessionInfo.label, new app.call.DelegatingCallback(this, 1));
                    break;
                } catch (Exception e) {
                    // Reached only when sendEndSession throws; released is set to false before the
                    // error is logged.
                    streamSession.released = false;
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 23:
                GameDialogController gameDialogController = (GameDialogController) ((app.ui2.DispatchTimerTask) subject).payload;
                try {
                    // Ends at negative time or when finished, sending onGameEvent(2) before
                    // stopTimer.
                    if (gameDialogController.host.dialog.time < 0 || gameDialogController.host.dialog.finished) {
                        gameDialogController.onGameEvent(2);
                        gameDialogController.stopTimer();
                    } else {
                        gameDialogController.statusText.setText(DateUtils.formatMinutes(gameDialogController.host.dialog.time));
                        if (gameDialogController.host.dialog.time < 10) {
                            gameDialogController.statusText.setBackground(gameDialogController.host.activity.getDrawable(R.drawable.timer_background));
                        }
                        // Time only decreases while the host dialog differs from the panel's
                        // current stats; while they are equal the display keeps refreshing but the
                        // countdown holds still.
                        if (!gameDialogController.host.dialog.equals(gameDialogController.host.overlayHost.options.panel.getCurrentStats())) {
                            gameDialogController.host.dialog.time--;
                        }
                    }
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 24:
                // Same window flag changes as branch 20, applied here to the game dialog
                // controller's hintDialog.
                try {
                    ((GameDialogController) ((ControllerHolder) subject).controller).hintDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    ((GameDialogController) ((ControllerHolder) subject).controller).hintDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    ((GameDialogController) ((ControllerHolder) subject).controller).hintDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 25:
                try {
                    ((LoadCallback) ((ActionRunnable3) subject).second).onSuccesfull(null);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 26:
                try {
                    MatchScreen matchScreen = (MatchScreen) ((DispatchTimerTask) subject).payload;
                    // Same countdown as branches 4 and 8, for a MatchScreen whose host is a
                    // BroadcastOverlayController: cancel and finish the session with false at
                    // finished or zero, otherwise decrement and show the new value in the label
                    // and status panel.
                    if (((BroadcastOverlayController) matchScreen.host).dialog.finished || ((BroadcastOverlayController) matchScreen.host).dialog.time <= 0) {
                        matchScreen.cancelTimer();
                        ((BroadcastOverlayController) matchScreen.host).overlayHost.options.finishSession(false);
                    } else {
                        ((BroadcastOverlayController) matchScreen.host).dialog.time--;
                        ((TextView) matchScreen.label).setText(DateUtils.formatMinutes(((BroadcastOverlayController) matchScreen.host).dialog.time));
                        ((BroadcastOverlayController) matchScreen.host).overlayHost.options.panel.statusPanel.setCountdown(((BroadcastOverlayController) matchScreen.host).dialog.time);
                    }
                    break;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    break;
                }
            case 27:
                // Runs one queued row animation; branch 28 posts these.
                try {
                    ((AnimatedRowLayout) subject).execute();
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 28:
                try {
                    // The loop keeps the calling thread busy until running turns false, so kind 28
                    // has to run on its own thread rather than on one that must stay free.
                    while (((RenderThread) subject).running) {
                        synchronized (((RenderThread) subject).lock) {
                            // Frames are drawn only with a valid surface; a failing frame is
                            // logged with false and the loop goes on to the next pass.
                            if (((RenderThread) subject).surface != null && ((RenderThread) subject).surface.isValid()) {
                                try {
                                    RenderThread.renderFrame((RenderThread) subject);
                                } catch (Exception e) {
                                    CrashReporter.instance.logError(e, false);
                                }
                            }
                            try {
                                // hand queued effect tasks over for execution
                                if (!((RenderThread) subject).queues.animating && !((ArrayList) ((RenderThread) subject).queues.animation).isEmpty()) {
                                    // Each task is wrapped as a kind-27 ActionRunnable, posted
                                    // through AppUtils.post and removed with the iterator, so the
                                    // list empties without a ConcurrentModificationException;
                                    // nothing is handed over while animating is true.
                                    Iterator taskIterator = ((ArrayList) ((RenderThread) subject).queues.animation).iterator();
                                    while (taskIterator.hasNext()) {
                                        AppUtils.post(new ActionRunnable((AnimatedRowLayout) taskIterator.next(), 27));
                                        taskIterator.remove();
                                    }
                                }
                            } catch (Exception e) {
                                CrashReporter.instance.logError(e, true);
                            }
                        }
                        synchronized (((RenderThread) subject).interruptLock) {
                            // Sleeps 30 ms only when more than 300 ms have passed since the last
                            // draw, the thread reference is set and it is not interrupted;
                            // otherwise the loop goes straight into the next pass. An
                            // InterruptedException from sleep reaches the outer catch, which logs
                            // it and ends the loop.
                            if (System.currentTimeMillis() - ((RenderThread) subject).lastDrawTime > 300 && ((RenderThread) subject).thread != null) {
                                if (!((RenderThread) subject).thread.isInterrupted()) {
                                    Thread.sleep(30L);
                                }
                            }
                        }
                    }
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            default:
                // Every kind without its own case lands here: the Tile's kind is told it finished
                // and then cleared, so a second run finds null and its NullPointerException is
                // logged.
                Tile tile = (Tile) subject;
                try {
                    tile.kind.onFinished();
                    tile.kind = null;
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
        }
    }
}
