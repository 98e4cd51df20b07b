/*
 * Delivers load results to many unrelated screens through one LoadCallback class. The kind, fixed
 * at construction, picks the branch that runs in onSuccesfull and in onFailed, and the target is
 * cast to the owner type that branch expects. Callers must pair each kind with its matching target
 * type and result layout. A mismatch shows up as a ClassCastException or an index error. Some
 * branches catch it and send it to CrashReporter, while others let it reach the caller. Several
 * branches pass work on by building a new callback or task that carries this router and a kind
 * number, such as the ViewTask posted by the default branch.
 */
package app.callback;

import app.deviceinfo.AppUtils;
import app.deviceinfo.ClickActionHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.ViewHelper;

import app.ui.WallpaperPicker;

import app.ui2.StoryInputClickListener;
import app.ui2.StoryMenu;
import app.ui2.TaskCallback;
import app.ui2.ViewAnimationTask;

import app.ui3.HintPresenter;
import app.ui3.SessionController;
import app.ui3.WordGameManager;

import app.ui4.LoadCallback;
import app.ui4.LottieLoader;
import app.ui4.PrefsHolder;
import app.ui4.ViewConfig;

import app.dialog.TaskRunnable;
import app.dispatch.UiActionTask;
import app.gifts.AnimationDispatcher;
import app.gifts.GameHandler;
import app.media2.ClickHandler;
import app.media2.ClickHandler2;
import app.audiomix.StorySharer;
import app.broadcast.seats.ConfirmClickListener;
import app.broadcast.seats.ParticipantGrid;
import app.json.MediaUtils;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import payment.ui.PaymentDialogs;

import app.capture.ActionRunnable;
import app.capture.ImageLoadCallback;
import app.capture.LiveGiftAnimator;
import app.capture.SlideInTask;
import app.capture.StreamRunnable;
import app.capture.StreamTask;
import app.capture.ViewTask;

import R.ActionClickListener3;
import R.ActivityActionHandler;
import R.CanvasTarget;
import R.CardClickListener;
import R.FaceEffectPanel;
import R.ListItemHolder;
import R.LiveAnnouncementView;
import R.LiveStreamController;
import R.RecordingOverlay;
import R.RowHolder;
import R.ServerEventTask;
import R.NextMatchController;
import R.TopListPanel;
import R.ToolbarClickListener;
import R.UiTask;
import R.VideoMenuClickListener;

import app.overlay.ImageChangeListener;

import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryLoadCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.MediaBundle;

import java.io.File;
import java.util.ArrayList;

/**
 * Each instance serves exactly one kind. Both fields are final, so the router holds no changing
 * state of its own, and every effect lands on the target or on objects reached through it.
 */
public final class CallbackRouter implements LoadCallback {
    // selects which owner-specific handling the callbacks perform
    public final int kind;
    /**
     * The owner of the branch, held as Object. Each branch casts it to the one type it needs: kind
     * 1 needs a WallpaperPicker, kind 25 a View and kind 26 a TextView.
     */
    public final Object target;

    /**
     * The target comes first and the kind second. Nothing is checked here, so a wrong pairing only
     * fails when a callback arrives.
     */
    public CallbackRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Which positions of args are read, and their types, depend on kind. Kinds 4, 10, 11, 22 and
     * 24 read none, kind 3 needs three Strings, and kinds 25 and 26 need an Integer.
     */
    @Override
    public final void onSuccesfull(Object... args) {
        // Only kind 20 uses this; it is assigned inside that branch.
        LottieAnimationView animationView;

        switch (kind) {
            case 0: {
                try {
                    // Kind 0 passes the first result, as a String, to the render state. Throwable
                    // is caught here, so errors are logged as well as exceptions.
                    MarbleRenderState renderState = (MarbleRenderState) this.target;
                    renderState.update((String) args[0]);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 1: {
                try {
                    WallpaperPicker picker = (WallpaperPicker) this.target;
                    // The index is raised before the next load, so each success moves the picker
                    // one image forward. onFailed does nothing for kind 1, so a failed load ends
                    // the chain.
                    picker.index++;
                    WallpaperPicker.loadNextImage(picker);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 2: {
                // The cast sits outside the try, so a wrong target type reaches the caller. Inside
                // the try, the error display is cleared, two views are shown again and the busy
                // flag is reset, in that order.
                ClickActionHandler handler = (ClickActionHandler) this.target;
                try {
                    ((PaymentDialogs) handler.owner).showError(null);
                    ((View) handler.quaternary).setVisibility(View.VISIBLE);
                    ((View) handler.extra).setVisibility(View.VISIBLE);
                    ((PaymentDialogs) handler.owner).busy = false;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 3: {
                try {
                    final ClickHandler clickHandler = (ClickHandler) this.target;

                    final PaymentDialogs velzonActivity = (PaymentDialogs) clickHandler.owner;
                    // Needs at least three String results; fewer throw
                    // ArrayIndexOutOfBoundsException, which the outer handler logs.
                    final Object[] params = {(String) args[0], (String) args[1], (String) args[2]};
                    // getClass() on the shared context throws NullPointerException when it is
                    // null, and the cast fails unless it is a MainActivity. The navigator call
                    // therefore runs only when that context is set and has that type.
                    try {
                        ((MainActivity) TaskHandler.getInstance().context).getClass();
                        ((ImageLoader) MainActivity.appState.navigator).execute(velzonActivity, 135, true, params);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 4: {
                try {
                    ((StoryInputClickListener) this.target).owner.loadPage(0);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 5: {
                // args[0] must be the prepared File or null. Null counts as failure and only shows
                // a toast.
                TaskRunnable task = (TaskRunnable) this.target;
                StoryMenu storyMenu = (StoryMenu) task.target;
                try {
                    // The progress bar is hidden first, so it goes away on every path of this
                    // branch.
                    storyMenu.activity.hideProgressBar();
                    File file = (File) args[0];
                    if (file != null) {
                        if (storyMenu.story.isVideo()) {
                            // Video stories go through StorySharer with a callback of kind 8 that
                            // carries this router and the file. No message is shown here on that
                            // path.
                            new StorySharer().shareStory(file, new ActionCallback(this, file, 8));
                        } else {
                            // Only non-video stories reach this line, so the ternary selects "P"
                            // as long as isVideo() gives the same answer on its second call.
                            AppUtils.shareFile(storyMenu.activity, file, storyMenu.story.isVideo() ? "V" : "P");
                            storyMenu.activity.showMsg(AppUtils.getString(2131953314));
                        }
                    } else {
                        storyMenu.activity.showToast(AppUtils.getString(2131953315));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 6: {
                try {
                    final StoryMenu storyMenu = (StoryMenu) this.target;
                    final StoryLoadCallback fragment = storyMenu.dialog;
                    // A missing dialog means no work. activity.getClass() throws when the dialog
                    // has no activity, and the outer catch logs that.
                    if (fragment != null) {
                        StoryActivity activity = fragment.activity;
                        int index = StoryActivity.INITIAL_INDEX;
                        activity.getClass();
                        try {
                            // The navigator is executed only when isOwnStory is set; for other
                            // stories the branch ends with no action.
                            if (activity.isOwnStory) {
                                activity.mainActivity.getClass();
                                ((ImageLoader) MainActivity.appState.navigator).execute(activity, 129, false);
                            }
                        } catch (Throwable e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 7: {
                LiveAnnouncementView announcementView = ((ActionClickListener3) this.target).owner;
                try {
                    ActivityActionHandler activityActionHandler = announcementView.parser;
                    // The stored LIVE_ANNOUNCEMENT string and the current announcement's profileId
                    // go to removeAnnouncement. Its result replaces the stored value, and the view
                    // is then refreshed.
                    long announcementId = announcementView.currentAnnouncement.profileId;
                    PrefsHolder preferences = PrefsHolder.getInstance();
                    String val = preferences.getValue("LIVE_ANNOUNCEMENT");
                    // The name does not match the content: jsonToRemove holds the value written
                    // back to the preferences, not the removed entry.
                    String jsonToRemove = ActivityActionHandler.removeAnnouncement(val, announcementId);
                    PrefsHolder preferences2 = PrefsHolder.getInstance();
                    preferences2.putValue("LIVE_ANNOUNCEMENT", jsonToRemove);
                    announcementView.refreshAnnouncements(true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 8: {
                // Kinds 8 and 9 differ only in the flag given to applyColor: true here, false for
                // kind 9. args[0] is forwarded unchecked, and there is no try, so failures reach
                // the caller.
                CardClickListener cardClickListener = (CardClickListener) this.target;
                LiveAnnouncementView.applyColor(cardClickListener.adapter, cardClickListener.view, args[0], true);
                break;
            }
            case 9: {
                CardClickListener cardClickListener = (CardClickListener) this.target;
                LiveAnnouncementView.applyColor(cardClickListener.adapter, cardClickListener.view, args[0], false);
                break;
            }
            case 10: {
                final RecordingOverlay dialog = (RecordingOverlay) this.target;
                dialog.dialog.show();
                break;
            }
            case 11: {
                try {
                    ((VersusRoundController) this.target).showRound();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 12: {
                try {
                    FaceEffectPanel filterOptionsBar = ((ToolbarClickListener) this.target).owner;
                    // The selected item's time value is used as the id to delete.
                    Long selectedId = filterOptionsBar.selectedItem.time;
                    ArrayList<Long> ids = new ArrayList<>();
                    ids.add(selectedId);

                    String prefKey = "media_type_face_model";
                    // Deletion is given the key and its suffixed form from buildSuffixedName, and
                    // the array it returns is what the bar shows next.
                    CharRecord[] items = MediaUtils.deleteMediaItems(prefKey, MediaUtils.buildSuffixedName(prefKey), ids);
                    filterOptionsBar.refreshItems(items);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 13: {
                try {
                    final VideoMenuClickListener videoMenuClickListener = (VideoMenuClickListener) this.target;
                    ListItemHolder recyclerItemHolder = videoMenuClickListener.holder;
                    TaskHandler menuButtonCallbacks = recyclerItemHolder.menuHelper;
                    // The confirmed stream leaves the stage, the server told (410): a row that
                    // carries a menu helper through the seats (its LiveRoom's host), any other row
                    // through the layout manager (the row's own room).
                    if (menuButtonCallbacks != null) {
                        menuButtonCallbacks.getClass();
                        try {
                            // The helper's context must be a ParticipantGrid and its target a
                            // LiveRoom. A failure here is only logged; the else path is not tried
                            // instead.
                            ParticipantGrid broadcastHoster = (ParticipantGrid) menuButtonCallbacks.context;
                            broadcastHoster.presenter.updateSeatUser(((com.mobile.eris.model.LiveRoom) menuButtonCallbacks.target).getHostId(), true);
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    } else {
                        // Without a menu helper, the row's profile id is removed through the
                        // listener's host.
                        videoMenuClickListener.host.leaveParticipant(recyclerItemHolder.profile.getId(), true);
                    }

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 14: {
                LiveStreamController liveStreamController = (LiveStreamController) this.target;
                try {
                    liveStreamController.applyMessageFilter(liveStreamController.user);
                    // Each visible row whose item has the same user id and a different
                    // non-null-compared version is filtered again. Example: for user 42 at version
                    // "b", a row of user 42 at "a" is refiltered, while rows at "b" and rows of
                    // other users are left alone. A null version on the controller's user skips
                    // every row.
                    for (int i = 0; i < liveStreamController.presenter.messageList.getChildCount(); i++) {
                        View childAt = liveStreamController.presenter.messageList.getChildAt(i);
                        if (childAt != null && childAt.getTag() != null && (childAt.getTag() instanceof RowHolder)) {
                            RowHolder viewHolder = (RowHolder) childAt.getTag();
                            if (viewHolder.item != null && liveStreamController.user.getUserId() != null && liveStreamController.user.getUserId().equals(viewHolder.item.getUserId())) {
                                if (liveStreamController.user.getVersion() != null && !liveStreamController.user.getVersion().equals(viewHolder.item.getVersion())) {
                                    liveStreamController.applyMessageFilter(viewHolder.item);
                                }
                            }
                        }
                    }

                    // The list is refreshed once after the loop, not once per row.
                    liveStreamController.presenter.refreshList(true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 15: {
                final ServerEventTask task = (ServerEventTask) this.target;
                String token = task.chatMessage;
                // There is no try here, so a null anywhere under task.owner reaches the caller. A
                // missing or empty queue value leaves the candidates unchanged.
                String messageQueue = AppUtils.extractValue(token, "<bnm_queue>");
                if (!AppUtils.isNullOrEmpty(messageQueue)) {
                    NextMatchController matchFlowTask = task.owner.screen.nextMatchController;
                    matchFlowTask.messenger.refreshCandidates(matchFlowTask.bannerView, messageQueue);
                }
                break;

            }
            case 16: {
                // new Handler() binds to the calling thread's Looper, so this kind must be
                // delivered on a thread that has one. The work runs later as a CanvasTarget of
                // kind 8.
                new Handler().post(new CanvasTarget(this, args, 8));
                break;
            }
            case 17: {
                try {
                    // Null or empty args, or a bundle with no location, leave the panel untouched.
                    if (args != null && args.length > 0) {
                        MediaBundle mediaBundle = (MediaBundle) args[0];
                        if (mediaBundle != null && mediaBundle.getLocation() != null) {
                            ((TopListPanel) this.target).updateTime = mediaBundle.getLocation().getId();
                            Object[] items = ((TopListPanel) this.target).arrangePodium(mediaBundle.getLocation().getEntries());
                            if (items == null) {
                                // This break leaves the switch and skips the adapter update.
                                break;
                            }
                            // The adapter lock is held for the whole update. The panel lock is
                            // nested inside it only for the attach check, which binds the adapter
                            // to gridView4 once, when the grid has none.
                            synchronized (((TopListPanel) this.target).adapter) {
                                synchronized ((TopListPanel) this.target) {
                                    if (((TopListPanel) this.target).gridView4.getAdapter() == null) {
                                        ((TopListPanel) this.target).attachTo(((TopListPanel) this.target).gridView4);
                                    }
                                }
                                ((TopListPanel) this.target).adapter.addItems(items, false);
                                ((TopListPanel) this.target).adapter.adsEnabled = false;
                                ((TopListPanel) this.target).adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 18: {
                UiTask task = (UiTask) this.target;
                // stopSounds runs before the queue moves on. If it throws, operationNext is
                // skipped for this event.
                try {
                    ((StreamTask) task.payload).controller.stopSounds();
                    LiveGiftAnimator.operationNext(((StreamTask) task.payload).controller);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 19: {
                // Does the same advance as kind 18 but does not stop sounds and has no try.
                LiveGiftAnimator.operationNext(((StreamRunnable) ((ViewTask) this.target).payload).controller);
                break;
            }
            case 20: {
                TaskCallback task = (TaskCallback) this.target;
                try {
                    // The payload's primary must be a LiveGiftAnimator and its tertiary an
                    // ImageViewObserver.
                    GameHandler announcementInfo = (GameHandler) ((ViewTask) task.owner).payload;
                    ((LiveGiftAnimator) announcementInfo.primary).runNextThread(null, (ImageViewObserver) announcementInfo.tertiary);
                    animationView = null;
                    // Only a LottieAnimationView stored as the image view's tag is cancelled. Any
                    // other tag leaves animationView null, and null is then passed to
                    // cancelAnimations.
                    if (((ImageViewObserver) ((GameHandler) ((ViewTask) task.owner).payload).tertiary).getTag() != null &&
                            (((ImageViewObserver) ((GameHandler) ((ViewTask) task.owner).payload).tertiary).getTag() instanceof LottieAnimationView)) {
                        animationView = (LottieAnimationView) ((ImageViewObserver) ((GameHandler) ((ViewTask) task.owner).payload).tertiary).getTag();
                    }
                    LottieLoader.instance.cancelAnimations(animationView);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 21: {
                // onFailed does the same advance for kind 21, so the queue moves on whether the
                // load succeeds or fails.
                LiveGiftAnimator.operationNext((LiveGiftAnimator) ((UiActionTask) this.target).arg4);

                break;
            }
            case 22: {
                final SlideInTask task = (SlideInTask) this.target;
                // A null label is skipped.
                if (task.labelView != null) {
                    task.labelView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 23: {
                playEmojiAnimation(args);
                break;
            }
            case 24: {

                // Hides the seats with the flag false; a failed cast is logged.
                try {
                    ((ConfirmClickListener) this.target).controller.hideSeats(false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 25: {
                try {
                    // args[0] must be a boxed Integer color such as 0xFF000000. A null or any
                    // other type throws and is logged, and the color stays as it was.
                    int color = (Integer) args[0];
                    ((View) this.target).setBackgroundColor(color);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            }
            case 26: {
                try {
                    // Same contract as kind 25, applied to the text color of a TextView target.
                    int color = (Integer) args[0];
                    ((TextView) this.target).setTextColor(color);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            }
            case 27: {
                final HintPresenter hintPresenter = (HintPresenter) ((ClickHandler2) this.target).target;
                final View button = hintPresenter.hintView;
                // args[0] is the word that gets submitted.
                final String word = (String) args[0];

                try {
                    // the tag counts the hints used on this button; nothing happens after the third
                    if (button.getTag(R.id.tag_hint_btn) == null || ((Integer) button.getTag(R.id.tag_hint_btn)).intValue() == 1 || ((Integer) button.getTag(R.id.tag_hint_btn)).intValue() == 2) {
                        // The tag steps from null to 1, from 1 to 2 and from 2 to 3. A button
                        // already at 3 fails the outer test, so nothing is sent. The count rises
                        // before the submission, so a use is spent even when sending fails or the
                        // activity is not a broadcast.
                        if (button.getTag(R.id.tag_hint_btn) == null) {
                            button.setTag(R.id.tag_hint_btn, Integer.valueOf(1));
                        } else if (((Integer) button.getTag(R.id.tag_hint_btn)).intValue() == 1) {
                            button.setTag(R.id.tag_hint_btn, Integer.valueOf(2));
                        } else if (((Integer) button.getTag(R.id.tag_hint_btn)).intValue() == 2) {
                            button.setTag(R.id.tag_hint_btn, Integer.valueOf(3));
                        }
                        BaseActivity velzonActivity = hintPresenter.activity;
                        // Only the live broadcast activity submits; any other activity only
                        // advances the count.
                        if (velzonActivity instanceof LiveVideoBroadcastActivity) {
                            LiveVideoBroadcastActivity liveVideoActivity = (LiveVideoBroadcastActivity) velzonActivity;

                            SessionController gameSession = liveVideoActivity.screen.getGuestListController();
                            if (gameSession != null) {
                                // Quiz, trivia, guess and match games send the word with the
                                // current round id. Modes "WG" and "PZ" pass it to the session
                                // state, and any other mode sends nothing.
                                if (gameSession.isQuizGame() || gameSession.isTriviaGame() || gameSession.isGuessGame() || gameSession.isMatchGame()) {
                                    gameSession.answerSender.submitAnswer(gameSession.currentRound.getId(), word);
                                } else if ("WG".equals(gameSession.modeCode) || "PZ".equals(gameSession.modeCode)) {
                                    gameSession.state.submitGuess(word);
                                }
                            }


                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            }
            case 28: {
                final ActionRunnable task = (ActionRunnable) this.target;
                // The view is reached through task.owner's payload and the animation through
                // task.target. There is no try, so a wrong type reaches the caller.
                final AnimationDispatcher dispatcher = (AnimationDispatcher) task.owner;
                ViewAnimationTask giftCallback = (ViewAnimationTask) dispatcher.payload;
                final Animation anim = (Animation) task.target;
                View liveView = (View) giftCallback.view;
                liveView.startAnimation(anim);
                break;

            }
            default:
                // Any kind outside 0..28 lands here. args[0] must be a ViewGroup, and a ViewTask
                // of kind 20 that carries this router is posted to it, to run later on the UI
                // thread.
                try {
                    ((ViewGroup) args[0]).post(new ViewTask(this, 20));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }
    }

    // Shows the reaction emoji beside the sender's image and plays its Lottie animation.
    private void playEmojiAnimation(Object... args) {

        // The target must be an ImageLoadCallback whose payload is an ImageChangeListener. These
        // casts sit outside the try.
        ImageLoadCallback data = (ImageLoadCallback) this.target;
        ImageChangeListener listener = (ImageChangeListener) data.payload;
        try {
            WordGameManager rm = (WordGameManager) listener.owner;

            int i = 0;
            // When the game manager is not running, the image view is only removed from the
            // container and no emoji is shown.
            if (rm.isRunning) {
                // The existing views slide and spring into place before the new row is built, so
                // the new row is not part of this move.
                LiveGiftAnimator.slideInPanel(((LiveGiftAnimator) listener.animator), ((ArrayList<View>) listener.views), ((WordGameManager) listener.owner).rootLayout, data.position, true);

                try {
                    LiveGiftAnimator.springStackViews((LiveGiftAnimator) listener.animator, (ArrayList<View>) listener.views, (Point) data.target, listener.stackOffset, true);


                    LinearLayout ll = new LinearLayout(((LiveGiftAnimator) listener.animator).activity);
                    ll.setTag(2131558634, "wordgame");

                    ll.setGravity(Gravity.CENTER);

                    ((ImageViewObserver) listener.imageView).setVisibility(View.VISIBLE);
                    ((ImageViewObserver) listener.imageView).setX((float) i);
                    ((ImageViewObserver) listener.imageView).setY((float) i);
                    // i stays 0, so the image view sits at the row's origin.
                    ViewHelper.addViewQuietly(ll, (ImageViewObserver) listener.imageView);

                    FrameLayout animationContainer = new FrameLayout(((LiveGiftAnimator) listener.animator).activity);
                    // The animation frame is size by size, with a 2 dp bottom margin converted to
                    // pixels.
                    LinearLayout.LayoutParams animParams = new LinearLayout.LayoutParams(listener.size, listener.size);
                    animParams.bottomMargin = AppUtils.dpToPx(((LiveGiftAnimator) listener.animator).activity, 2);

                    animationContainer.setLayoutParams(animParams);
                    ViewHelper.addViewQuietly(ll, animationContainer);
                    ViewHelper.addViewQuietly((RelativeLayout) listener.container, ll);

                    RelativeLayout.LayoutParams llLP = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The row lays out right to left and is then placed at the target point.
                    llLP.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
                    ll.setLayoutParams(llLP);
                    ll.setX(((Point) data.target).x);
                    // After placement the row is appended to views, so later slide and spring
                    // calls move it too.
                    ll.setY(((Point) data.target).y);
                    ((ArrayList<View>) listener.views).add(ll);

                    String giftUrl;
                    float scale = 1.0f;

                    // Known emoji names map to bundled zip files, each with its own scale: "clap"
                    // gives clapping_hands.zip at 2.5, and "laughemoji" keeps 1.0. Other names
                    // that do not start with http are joined to the session token with "/img" and
                    // no separator, so "wave.json" becomes token + "/imgwave.json". Names that
                    // start with http are used as they are. A null name throws at startsWith and
                    // is logged.
                    String x = listener.emojiName;
                    if ("angry".equals(x)) {
                        giftUrl = "angry.zip";
                        scale = 3.0f;
                    } else if ("laughemoji".equals(x)) {
                        giftUrl = "laughemoji.zip";
                    } else if ("shocked".equals(x)) {
                        giftUrl = "shocked.zip";
                        scale = 2.0f;
                    } else if ("loveheart".equals(x)) {
                        giftUrl = "loveheart.zip";
                        scale = 2.0f;
                    } else if ("fearemoji".equals(x)) {
                        giftUrl = "fearemoji.zip";
                        scale = 2.0f;
                    } else if ("cryemoji".equals(x)) {
                        giftUrl = "cryemoji.zip";
                        scale = 2.0f;
                    } else if ("clap".equals(x)) {
                        giftUrl = "clapping_hands.zip";
                        scale = 2.5f;
                    } else if (!x.startsWith("http")) {
                        giftUrl = UiUtils.getSessionToken() + "/img" + x;
                    } else {
                        giftUrl = x;
                    }

                    // The Lottie animation plays in the new frame for 7000 ms with a right margin
                    // of 50. Its callback is an ActionCallback of kind 12 that carries this router
                    // and the row.
                    ViewConfig config = ViewConfig.create();
                    config.activity = ((LiveGiftAnimator) listener.animator).activity;
                    config.container = animationContainer;
                    config.tag = giftUrl;
                    config.width = listener.size;
                    config.height = listener.size;
                    config.duration = 7000L;
                    config.scale = scale;
                    config.rightMargin = 50;
                    config.callback = new ActionCallback(this, ll, 12);

                    LottieLoader.instance.createAnimation(config);

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            } else {
                LiveGiftAnimator.removeViewSafely((RelativeLayout) listener.container, (ImageViewObserver) listener.imageView, null);
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    private void noopA(Object... args) {
        return;
    }

    private void noopH(Object... args) {
        return;
    }

    private void noopO(Object... args) {
        return;
    }

    private void noopI(Object... args) {
        return;
    }

    private void noopV(Object... args) {
        return;
    }

    private void noopP(Object... args) {
    }

    private void noopU(Object... args) {
    }

    private void noopG(Object... args) {
    }

    private void noopN(Object... args) {
    }

    private void noopQ(Object... args) {
    }

    private void noopS(Object... args) {
    }

    private void noopB(Object... args) {
    }

    private void noopF(Object... args) {
    }

    private void noopY(Object... args) {
    }

    private void noopT(Object... args) {
    }

    private void noopC(Object... args) {
    }

    private void noopL(Object... args) {
    }

    private void noopX(Object... args) {
    }

    private void noopD(Object... args) {
    }

    private void noopE(Object... args) {
    }

    private void noopZ(Object... args) {
    }

    private void noopM(Object... args) {
    }

    private void noopJ(Object... args) {
    }

    private void noopR(Object... args) {
    }

    private void noopW(Object... args) {
    }

    private void noopK(Object... args) {
    }

    @Override
    public final void onFailed(Object... args) {
        // Only kinds 5, 17 and 21 act on failure. Every other kind, including any above 22, leaves
        // with no effect.
        switch (kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5: {
                // Kind 5 hides the progress bar and shows the same message resource that the
                // success path uses when no file arrives, here through showMsg rather than
                // showToast. There is no try, so errors reach the caller.
                final TaskRunnable task = (TaskRunnable) this.target;

                StoryMenu activity = (StoryMenu) task.target;
                activity.activity.hideProgressBar();
                activity.activity.showMsg(AppUtils.getString(2131953315));
                break;
            }
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                return;
            case 15:
                return;
            case 16:
                return;
            case 17: {
                // Kind 17 reloads page 0 of the panel after a failed load.
                try {
                    ((TopListPanel) this.target).loadPage(0);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }
            case 18:
                return;
            case 19:
                return;
            case 20:
                // Kind 20 does nothing on failure.
                break;
            case 21:
                // Advances the gift queue as on success, so a failed load does not hold up the
                // queue.
                LiveGiftAnimator.operationNext(((LiveGiftAnimator) ((UiActionTask) this.target).arg4));
                break;
            case 22:
                return;

            default: {
                return;
            }
        }
    }
}
