/*
 * Packs one deferred UI or media action into a Runnable. The kind picked by the constructor
 * chooses a branch in run, and three untyped slots carry whatever that branch casts them to, so
 * the slots and the kind must match those casts. Most branches position, size, animate, add or
 * remove views, and send any exception to CrashReporter instead of letting it escape. Several
 * branches pass this same task on to listener or runnable classes with a further code, so those
 * helpers can reach it again later. Kind 2 instead blocks a worker thread: it drains encoded audio
 * frames into a temp file and then releases the codec and the stream in a finally block.
 */
package app.dialog;

import app.gifts.AnimationDispatcher;

import app.deviceinfo.ActionListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import app.ui.ContactListAdapter;
import app.ui.DetailHolder;
import app.ui.MessageListController;
import app.ui.TextViewUpdater;

import R.BattleOverlay;
import R.SharingController;
import R.UiTask;
import R.LiveVideoLayoutManager;
import R.ListItemHolder;
import R.PulseAnimator;
import R.LiveAnnouncementView;
import R.RecordingOverlay;
import R.ChatOverlayPanel;

import app.capture.LiveGiftAnimator;
import app.capture.SpringPair;
import app.capture.ViewState;
import app.capture.FlyingObjectController;
import app.capture.PendingState;
import app.capture.ViewTask;
import app.capture.ActionRunnable;

import app.ui3.AnimationEndListener;
import app.ui3.BoardEffects;
import app.ui3.SoundPlayer;
import app.ui3.GameOverlayController;
import app.ui3.CallbackHandler;
import app.ui3.JBlockView;
import app.ui3.BoardManager;

import app.ui2.StoryPageAdapter;
import app.media.EncoderState;
import app.media.ProgressReporter;
import app.media2.ClickHandler2;
import app.callback.CallbackRouter;
import app.callback.ActionCallback;
import app.storage.ImageLoader;
import app.audiomix.StoryPlayer;
import app.billing.Entry;
import app.ui4.LoadCallback;
import app.ui4.CoinDialogs;
import payment.ui.NoOpCallback;
import app.speech.GameHost;
import app.overlay.CallOverlay;
import app.widget.ScaleButton;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.custom.CircleBorderPulsator;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.ViewAnimatorBuilder;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.Attachment;
import com.mobile.eris.model.MessageRecord;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

/**
 * Each instance is single-use data plus a branch selector, and it is run by whoever it is posted
 * to (a Handler, View.post, runOnUiThread or a plain thread for kind 2).
 */
public final class AppTask implements Runnable {
    /**
     * Selects the branch in run. Kinds 15 and 22 to 28 go to private helpers, and any value with
     * no case of its own, including negative ones, falls into the default drag branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    /**
     * Left non-final because kind 2 replaces it with the output stream at start and releaseEncoder
     * sets it back to null once the stream is closed.
     */
    public Object third;

    /**
     * Slot order differs from the parameter order: the payload goes to first, the callback to
     * second, and the third argument to third.
     */
    public AppTask(KeyEvent.Callback callback, Object third, Serializable payload, int kind) {
        this.kind = kind;
        second = callback;
        this.third = third;
        first = payload;
    }

    /**
     * Used where the branch removes a view from its parent: the parent goes to third, the child to
     * second and the completion callback to first, matching removeViewAndNotify and
     * removeAndNotify.
     */
    public AppTask(ViewGroup group, View view, LoadCallback loadCallback, int kind) {
        this.kind = kind;
        third = group;
        second = view;
        first = loadCallback;
    }

    /**
     * General form used by most kinds. Each argument lands in the slot of the same name, so the
     * caller must put objects where the chosen branch expects to cast them.
     */
    public AppTask(Object first, int kind, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Leaves all three slots null, so only a kind whose branch reads no slot can be run safely
     * from this form.
     */
    public AppTask(int kind) {
        this(null, kind, null, null);
    }

    /**
     * Fixes kind 28 (animateDragBack), which reads the effects from first and the drag-back target
     * from third.
     */
    public AppTask(BoardEffects effects, Point point, View view) {
        kind = 28;
        first = effects;
        third = point;
        second = view;
    }

    /**
     * Fixes kind 2. The BufferInfo made here is reused for every dequeue in encodeLoop and is
     * overwritten on each call.
     */
    public AppTask(EncoderState state) {
        kind = 2;
        first = state;
        state.decoder.getOutputBuffers();
        second = new MediaCodec.BufferInfo();
    }

    /**
     * Fixes kind 5: the point goes to first, the button to second and the reference image to
     * third, which is the layout case 5 reads.
     */
    public AppTask(ScaleButton button, Point point, ImageView imageView) {
        kind = 5;
        second = button;
        first = point;
        third = imageView;
    }

    /**
     * Fixes kind 23 (animateTranslation). Only the animator, the view and the target point are
     * kept, so the last two arguments have no effect on the run.
     */
    public AppTask(LiveGiftAnimator animator, View view, NoOpCallback noOp, Point point, SpringPair spring) {
        kind = 23;
        first = animator;
        second = view;
        third = point;
    }

    /**
     * Builds a fresh battle card, places it over the first tile of the live layout and adds it to
     * the container in second, then reports success to the LoadCallback in third. Any failure is
     * logged and the callback is not called.
     */
    private final void showBattleView() {
        try {
            // Locks on the container, so two of these tasks on the same layout cannot interleave
            // their remove, inflate and add steps.
            synchronized ((RelativeLayout) second) {
                ((BattleOverlay) first).removeBattleView();
                BattleOverlay battleOverlay = (BattleOverlay) first;
                // The old battle view is removed first and a new one is inflated each time, so
                // repeated runs do not stack cards. The tag set next marks the view for later
                // lookup.
                battleOverlay.battleView = (ViewGroup) battleOverlay.activity.getViewFromLayout(Integer.valueOf(R.layout.card_battle_view), null);
                ((BattleOverlay) first).battleView.setTag("battle-view");
                // Reads the first tile held by the layout manager. With no tiles, get(0) throws
                // and the catch below logs it.
                View itemView = ((ListItemHolder) ((BattleOverlay) first).helper.layoutManager.tiles.get(0)).itemView;
                TextView leftScore = (TextView) ((BattleOverlay) first).battleView.findViewById(R.id.header_progress_left);
                TextView rightScore = (TextView) ((BattleOverlay) first).battleView.findViewById(R.id.header_progress_right);
                leftScore.setText("0");
                rightScore.setText("0");
                ((TextView) ((BattleOverlay) first).battleView.findViewById(R.id.header_progress_median))
                        .setText("0/0");
                // The card's top-left goes to the tile's center point, raised by 9 dp. At density
                // 3, a center of (540, 400) puts the card at (540, 373).
                Point point = AppUtils.getCenterPoint(itemView);
                ((BattleOverlay) first).showVsAnimation();
                ((BattleOverlay) first).battleView.setX(point.x);
                BattleOverlay battleOverlay2 = (BattleOverlay) first;
                battleOverlay2.battleView.setY(point.y - AppUtils.dp(battleOverlay2.activity, 9));
                // The card height is the tile height plus 46 dp and its width is the full screen
                // width. For example, a 300 px tile at density 3 gives 300 + 138 = 438 px.
                int offset = AppUtils.dp(((BattleOverlay) first).activity, 46);
                int width = ((BattleOverlay) first).screenSize.x;
                int height = itemView.getMeasuredHeight() + offset;
                ((BattleOverlay) first).battleView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                ViewHelper.addViewQuietly((RelativeLayout) second, ((BattleOverlay) first).battleView);
                ((BattleOverlay) first).battleView.findViewById(R.id.battle_options_overlay)
                        .setOnClickListener(new ClickHandler2(this, 7));
                ((LoadCallback) third).onSuccesfull();
                return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
    }

    /**
     * Detaches the view in second from the parent in third and then notifies the optional
     * CallbackRouter in first. With a null callback the removal still happens and nothing is
     * reported.
     */
    private final void removeViewAndNotify() {
        try {
            AppUtils.logStep(122);
            ((ViewGroup) third).removeView((View) second);
            CallbackRouter callback = (CallbackRouter) first;
            // Runs only after removeView returned, so the callback sees the view already detached.
            // If removal throws, the callback is skipped and the error is logged with the false
            // flag.
            if (callback != null) {
                callback.onSuccesfull();
                return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Moves the view in second to the x and y translation held in third over 1.5 seconds, using
     * two animators that start together.
     */
    private final void animateTranslation() {
        Point point = (Point) this.third;
        View view = (View) second;
        try {
            AppUtils.logStep(127);
            // The same listener is attached to both animators, so it receives the events of each
            // one, for example two end events for one move.
            ActionListener listener = new ActionListener(this, 11);
            // Each animator is given only its end value, so ObjectAnimator starts from the view's
            // current translation.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", new float[]{point.x});
            animator.setDuration(1500);
            animator.addListener(listener);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationY", new float[]{point.y});
            animator2.setDuration(1500);
            animator2.addListener(listener);
            animator.start();
            animator2.start();
            return;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
    }

    /**
     * Delegates to the flying-object path animation with the controller, pending state and view
     * state from the three slots, using a fresh NoOpCallback with code 4.
     */
    private final void runPrimary() {
        try {
            FlyingObjectController.flyAlongPath(
                    (FlyingObjectController) first,
                    (PendingState) second,
                    (ViewState) third,
                    new NoOpCallback(4));
            return;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
    }

    /**
     * Same steps as removeViewAndNotify, but the callback in first is a CallbackHandler and no log
     * step is recorded.
     */
    private final void removeAndNotify() {
        try {
            ((ViewGroup) third).removeView((View) second);
            CallbackHandler callback = (CallbackHandler) first;
            // A null callback is allowed, and the view is still removed.
            if (callback != null) {
                callback.onSuccesfull();
                return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Nothing happens when panel "3" has no featured row yet. The view moves from near the bottom
     * right corner to 30 dp from the left, 50 dp below that row's top. For example, a 1080 x 1920
     * screen at density 3 gives a start point of (780, 1725).
     */
    private final void layoutTooltip() {
        GameOverlayController controller = (GameOverlayController) first;
        try {
            Point point = AppUtils.getScreenSize(controller.activity);
            LinearLayout layout = controller.gameState.panel.statusPanel.getFeaturedRow();
            // Returns without moving anything while the status panel has no featured row.
            if (layout != null) {
                Point point1 = AppUtils.getPointOnScreen(layout);
                Point point2 = new Point();
                Point point3 = new Point();
                // The start point is measured from the screen size in pixels, with dp converted
                // through the activity's density.
                point2.x = point.x - AppUtils.dp(controller.activity, 100);
                point2.y = point.y - AppUtils.dp(controller.activity, 65);
                point3.x = AppUtils.dp(controller.activity, 30);
                // The end x is a fixed 30 dp, while the end y follows the row's on-screen top, so
                // the target moves with the panel. The ActionCallback in third is passed on
                // unchanged.
                point3.y = point1.y + AppUtils.dp(controller.activity, 50);
                ((GameOverlayController) first).moveViewTo((View) second, point2, point3, (ActionCallback) third, 0.75f, 50.0f);
                return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Adds the game overlay's view into the board area found inside the view in second, centered
     * horizontally at wrap size, then shows the overlay if it is not expanded.
     */
    private final void attachContent() {
        GameHost host = (GameHost) first;
        try {
            View view = host.getOverlay().getView();
            ViewGroup group = (ViewGroup) ((View) second).findViewById(R.id.board_area);
            // Both -2 values are WRAP_CONTENT. The margins are zeroed on this same params object
            // after it has been assigned, so they still apply when the view is added.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            view.setLayoutParams(params);
            params.setMargins(0, 0, 0, 0);
            ViewHelper.addViewQuietly(group, view);
            // Only a collapsed overlay is made visible here, and an expanded one is left as it is.
            if (!host.getOverlay().overlay.expanded) {
                host.getOverlay().setVisible(true);
            }
            // With a LoadCallback present, a ViewTask carrying this task and code 28 is queued on
            // the view, so it runs after the current UI work, which includes adding the view.
            if ((LoadCallback) third != null) {
                view.post(new ViewTask(this, 28));
                return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns the dragged piece keeper to the point in third: it makes the keeper visible, plays
     * the cancel sound and animates x and y over 300 ms each.
     */
    private final void animateDragBack() {
        Point point = (Point) this.third;
        BoardEffects effects = (BoardEffects) first;
        try {
            ((FlexboxLayout) effects.flexLayout).setVisibility(View.VISIBLE);
            ((SoundPlayer) effects.eventSink).playSound("drag_cancelled", 999910);
            Animator animator = ObjectAnimator.ofFloat((FlexboxLayout) effects.flexLayout, "translationX", new float[]{point.x});
            animator.setDuration(300);
            // The cell size is reset before the animations start, so any code reading it during
            // the slide back already sees zero.
            effects.cellSize = 0;
            // Each axis gets its own end listener with a different code (0 for x, 1 for y), so the
            // two completions can be told apart.
            animator.addListener(new AnimationEndListener(this, 0));
            animator.start();
            Animator animator2 = ObjectAnimator.ofFloat((FlexboxLayout) effects.flexLayout, "translationY", new float[]{point.y});
            animator2.setDuration((long) 300);
            animator2.addListener(new AnimationEndListener(this, 1));
            animator2.start();
            return;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
    }

    /**
     * Blocks until the codec reports end of stream. Each dequeued frame is written to the stream
     * in third behind a 7-byte header, and progress is reported as it goes. IOException from the
     * write propagates to the caller.
     */
    public void encodeLoop() throws IOException {
        while (true) {
            EncoderState state = (EncoderState) first;
            MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) this.second;
            // Waits up to 5000 microseconds per call. Any negative result (no buffer yet or a
            // format change) skips the body and the loop asks again.
            int dequeueOutputBuffer = state.decoder.dequeueOutputBuffer(info, 5000);
            if (dequeueOutputBuffer >= 0) {
                    ByteBuffer outputBuffer;
                    outputBuffer = state.decoder.getOutputBuffer(dequeueOutputBuffer);
                    int i = info.size;
                    // frame is prefixed with a 7-byte ADTS header
                    byte[] bArr = new byte[i + 7];
                    bArr[0] = -1;
                    bArr[1] = -7;
                    bArr[2] = 80;
                    // Bytes 3 to 5 spread the total length (payload plus 7) across their bits. For
                    // a 100-byte frame the length is 107, so byte 3 is (byte)128, byte 4 is 107 >>
                    // 3 = 13, and byte 5 is (3 << 5) + 31 = 127.
                    bArr[3] = (byte) (128 + (bArr.length >> 11));
                    bArr[4] = (byte) ((bArr.length & 2047) >> 3);
                    bArr[5] = (byte) (((bArr.length & 7) << 5) + 31);
                    bArr[6] = -4;
                    // Copies exactly info.size bytes after the header. The codec buffer is handed
                    // back right after, so it must not be read past this point.
                    outputBuffer.get(bArr, 7, i);
                    state.decoder.releaseOutputBuffer(dequeueOutputBuffer, false);
                    // The end-of-stream buffer is often empty; a header with no frame is not written.
                    if (i > 0) ((DataOutputStream) this.third).write(bArr);
                    // Progress covers only the first half of the range, 0 to 0.5. For example, a
                    // presentation time of 10,000,000 with a token of 20,000 gives 0.5 × 1e7 / 2e7
                    // = 0.25.
                    if (state.listener != null) {
                        float f = 0.5f * ((((float) info.presentationTimeUs) * 1.0f) / ((float) (state.token * 1000L)));
                        ((ProgressReporter) state.listener.progressReporter).report(f);
                    }
                    // Flag 4 is MediaCodec's end-of-stream flag. Until it is set, the loop
                    // continues; once it is set, a final 0.5 is reported and the method returns.
                    if ((info.flags & 4) == 0) {
                        continue;
                    }
                    Log.d("AudioTransCoder", "Encode output reach eos.");
                    if (state.listener != null) {
                        ((ProgressReporter) state.listener.progressReporter).report(0.5f);
                    }
                return;
            }
        }
    }

    /**
     * Can be called more than once: the decoder and the stream are each set to null after release,
     * so a second call does nothing.
     */
    public void releaseEncoder() {
        EncoderState state = (EncoderState) first;
        if (state.decoder != null) {
            state.decoder.stop();
            state.decoder.release();
            state.decoder = null;
        }
        // A flush or close failure is only printed, and the stream reference is cleared anyway.
        if (this.third != null) {
            try {
                ((DataOutputStream) this.third).flush();
                ((DataOutputStream) this.third).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.third = null;
        }
    }

    /**
     * Every branch runs on the calling thread. The UI branches rely on being posted to the main
     * thread, and case 20 hops there itself.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            // Places the view in second just above the top bar, aligned to the bar's left edge,
            // then shows it and simulates a click on the image in third.
            case 0:
                try {
                    // y is the bar's top minus the view's height minus 16 dp. With the bar at 200
                    // px, a 120 px view and density 3, that gives 200 − 120 − 48 = 32.
                    int[] iArr = new int[2];
                    ((BuyCoinsScreen) this.first).activity.findViewById(R.id.top_bar_container).getLocationOnScreen(iArr);
                    ((View) this.second).setX((float) iArr[0]);
                    ((View) this.second).setY((float) (iArr[1] - ((View) this.second).getMeasuredHeight() - AppUtils.dp(((BuyCoinsScreen) this.first).activity, 16)));
                    ((View) this.second).setVisibility(View.VISIBLE);
                    ((ImageView) this.third).callOnClick();
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            // Clears the container in third only if the translate animation in second has not
            // started yet. Once it has started, the container is left as it is.
            case 1:
                try {
                    AppUtils.logStep(247);
                    // The tag is cleared together with the children, visibility and animation, so
                    // nothing stale is left on the container.
                    if (!((TranslateAnimation) this.second).hasStarted()) {
                        ((RelativeLayout) this.third).removeAllViews();
                        ((RelativeLayout) this.third).setVisibility(View.GONE);
                        ((RelativeLayout) this.third).clearAnimation();
                        ((RelativeLayout) this.third).setTag(null);
                        break;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            // Writes to the encoder's temp file until end of stream. The listener gets onFinished
            // on success or onError on any exception, and releaseEncoder always runs afterwards.
            case 2:
                EncoderState encoderState = (EncoderState) this.first;
                try {
                    // Replaces the third slot with the output stream, which encodeLoop writes to
                    // and releaseEncoder closes.
                    this.third = new DataOutputStream(new FileOutputStream(encoderState.tempFile));
                    encodeLoop();
                    if (encoderState.listener != null) {
                        encoderState.listener.onFinished(encoderState.tempFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (encoderState.listener != null) {
                        encoderState.listener.onError();
                    }
                } finally {
                    releaseEncoder();
                }
                Log.d("AudioTransCoder", "Encode output worker done.");
                return;
            case 3:
                // Shows a coin offer for the amount in second under the "mediamsg" key. The
                // ImageLoader given this task with code 15 receives the dialog's result.
                CoinDialogs.INSTANCE.showCoinOffer(
                        (Integer) this.second,
                        AppUtils.getString(R.string.OVERLAY_ACTION_TITLE_SHOW_MESSAGE),
                        null,
                        AppUtils.getString(R.string.OVERLAY_CONFIRM_OVERLAY_MESSAGE),
                        "mediamsg",
                        new ImageLoader(this, 15));
                return;
            case 4:
                // Finds the row bound to the contact id in second. A null text in third shows the
                // typing indicator, and any other text becomes the row's new title.
                ContactListAdapter adapter = (ContactListAdapter) this.first;
                try {
                    AppUtils.logStep(267);
                    // The loop does not break, so if several holders map to the same id, the last
                    // one in iteration order is used.
                    Iterator iterator = adapter.holderIds.entrySet().iterator();
                    DetailHolder holder = null;
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (entry.getValue() != null && ((Long) entry.getValue()).equals((Long) this.second)) {
                            holder = (DetailHolder) entry.getKey();
                        }
                    }
                    if (holder != null) {
                        if (((String) this.third) == null) {
                            TextView nameView = holder.nameView;
                            // The real name is saved in the tag only when the label is not already
                            // showing the typing text, so repeated typing events keep the original
                            // name.
                            if (!AppUtils.getString(R.string.CONTACTS_TYPING).equals(nameView.getText())) {
                                nameView.setTag(nameView.getText());
                            }
                            nameView.setText(AppUtils.getString(R.string.CONTACTS_TYPING));
                            // After 10 seconds a TextViewUpdater with code 0 runs on the main
                            // looper for this label. Every typing event schedules another one.
                            new Handler(Looper.getMainLooper()).postDelayed(new TextViewUpdater(nameView, 0), 10000);
                            return;
                        }
                        // A holder with no bound model leaves the row unchanged.
                        Post post = holder.model;
                        if (post != null) {
                            post.setTitle((String) this.third);
                            // The score works as an unread-style counter: null becomes 1 and 4
                            // becomes 5. The saved tag is cleared because new text has replaced
                            // the typing label.
                            if (post.getScore() == null) {
                                post.setScore(1L);
                            } else {
                                post.setScore(post.getScore() + 1L);
                            }
                            holder.nameView.setTag(null);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 5:
                // Centers the button over the image whose top-left is the point in first. With
                // point (100, 200), a 120 px button and an 80 px image, x = 100 − (120 − 80) / 2 =
                // 80, using integer division.
                try {
                    ((ScaleButton) this.second).setX((float) (((Point) this.first).x - ((((ScaleButton) this.second).getMeasuredWidth() - ((ImageView) this.third).getMeasuredWidth()) / 2)));
                    ((ScaleButton) this.second).setY((float) (((Point) this.first).y - ((((ScaleButton) this.second).getMeasuredHeight() - ((ImageView) this.third).getMeasuredHeight()) / 2)));
                    ((ScaleButton) this.second).setVisibility(View.VISIBLE);
                    ((ScaleButton) this.second).startScaleAnimation();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            // Updates the title of the first chat item whose count equals the id in third, then
            // refreshes the list even when no item matched.
            case 6:
                try {
                    MessageListController controller = ((ChatActivity) this.second).controller;
                    if (controller != null) {
                        Long l = (Long) this.third;
                        String str = (String) this.first;
                        for (int i = 0; i < controller.adapter.getCount(); i++) {
                            Object item = controller.adapter.getItem(i);
                            // Only Post items are compared. The break stops at the first match, so
                            // later items with the same id keep their old text.
                            if ((item instanceof Post) && l.equals(((Post) item).getCount())) {
                                ((Post) item).setTitle(AppUtils.normalizeText(str));
                                break;
                            }
                        }
                        controller.refreshAdapter();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 7:
                CallOverlay callOverlay = (CallOverlay) this.first;
                try {
                    // A saved width is used only when positive. Otherwise the width is 90% of the
                    // screen width, so 1080 px gives 972.
                    if (callOverlay.frame.width > 0) {
                        ((View) this.second).getLayoutParams().width = callOverlay.frame.width;
                    } else {
                        ((View) this.second).getLayoutParams().width = Math.round(0.9f * ((float) callOverlay.screenSize.x));
                    }
                    // The content height and the window x and y change only for positive saved
                    // values, so a zero keeps the current setting.
                    if (callOverlay.frame.height > 0) {
                        callOverlay.contentView.getLayoutParams().height = callOverlay.frame.height;
                    }
                    try {
                        if (callOverlay.frame.x > 0) {
                            ((WindowManager.LayoutParams) this.third).x = callOverlay.frame.x;
                        }
                        if (callOverlay.frame.y > 0) {
                            ((WindowManager.LayoutParams) this.third).y = callOverlay.frame.y;
                        }
                        // The window attributes in third are applied only after the position is
                        // set, so the dialog moves in one update.
                        callOverlay.dialog.getWindow().setAttributes((WindowManager.LayoutParams) this.third);
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 8:
                StoryActivity storyActivity = ((StoryPageAdapter) this.first).activity;
                StoryPlayer.fitBitmapToParent((ImageViewObserver) this.second, (Bitmap) this.third);
                return;
            case 9:
                try {
                    // Builds a rotated ribbon badge inside the container in second. It shows
                    // either the coins got from the Entry in third or, without one, the ad-watched
                    // text.
                    FrameLayout frameLayout = new FrameLayout(((RelativeLayout) this.second).getContext());
                    TextView textView = new TextView(((RelativeLayout) this.second).getContext());
                    int dp = AppUtils.dp(10);
                    textView.setPadding(dp, dp / 2, dp, dp / 2);
                    try {
                        Entry entry2 = (Entry) this.third;
                        if (entry2 != null) {
                            // The count is prefixed with "%" before being passed to the string, so
                            // a count of 50 is passed as "%50".
                            textView.setText(AppUtils.getString(R.string.GIFTICON_PROMOTE_COINS_GOT, "%".concat(String.valueOf(entry2.count))));
                        } else {
                            textView.setText(AppUtils.getString(R.string.GIFTICON_PROMOTE_AD_WATCHED));
                        }
                        // Type "C" shifts the ribbon 2 dp right and 28% of the height down. Any
                        // other type shifts it 32 dp left and 30% down.
                        boolean equals = "C".equals(((Attachment) this.first).getMimeType());
                        int measuredHeight = ((RelativeLayout) this.second).getMeasuredHeight();
                        // The square root of the squared height gives back the height, so for a
                        // 200 px container round is 200 and the ribbon is 400 px wide.
                        int round = (int) Math.round(Math.sqrt((double) (measuredHeight * measuredHeight)));
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(round, -2);
                        layoutParams.gravity = Gravity.CENTER;
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(Math.round(((float) round) / 0.5f), -2);
                        if (equals) {
                            layoutParams2.leftMargin += AppUtils.dp(2);
                        } else {
                            layoutParams2.leftMargin -= AppUtils.dp(32);
                        }
                        textView.setMinimumWidth(round);
                        textView.setMaxLines(1);
                        // A repeat limit of -1 makes the marquee loop forever. The text must also
                        // be single-line and selected, as set below, for the marquee to run.
                        textView.setMarqueeRepeatLimit(-1);
                        textView.setSingleLine(true);
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textView.setSelected(true);
                        layoutParams2.topMargin += Math.round((equals ? 0.28f : 0.3f) * ((float) measuredHeight));
                        // The frame is rotated −65 degrees around its center, which turns the
                        // ribbon into a diagonal across the corner.
                        frameLayout.setRotation(-65.0f);
                        textView.setGravity(Gravity.CENTER);
                        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        textView.setTextColor(((RelativeLayout) this.second).getContext().getColor(R.color.black));
                        frameLayout.setBackground(((RelativeLayout) this.second).getContext().getDrawable(R.drawable.badge_ribbon_overlay));
                        textView.setLayoutParams(layoutParams);
                        frameLayout.setLayoutParams(layoutParams2);
                        ViewHelper.addViewQuietly(frameLayout, textView);
                        ViewHelper.addViewQuietly((RelativeLayout) this.second, frameLayout);
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 10:
                // Gives the text view in third the width left in the announcement after one
                // child's width, the width of second and 14 dp. For example, 1000 − 200 − 150 − 42
                // = 608 at density 3.
                try {
                    ((TextView) this.third).getLayoutParams().width = ((LiveAnnouncementView) this.first).announcementView.getMeasuredWidth() - ((LiveAnnouncementView) this.first).announcementView.findViewById(2131362026).getMeasuredWidth() - ((View) this.second).getMeasuredWidth() - AppUtils.dp(((LiveAnnouncementView) this.first).activity, 14);
                    ((TextView) this.third).setLayoutParams(((TextView) this.third).getLayoutParams());
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 11:
                try {
                    ViewAnimatorBuilder builder = new ViewAnimatorBuilder((View) this.second);
                    // Slides the view left by exactly its own width over two seconds. A 300 px
                    // view ends at translationX −300. The ActionListener with code 5 is told when
                    // it ends.
                    builder.putPropertyValue(View.TRANSLATION_X, (float) (-((View) this.second).getMeasuredWidth()));
                    builder.setDuration(2000L);
                    builder.addListener(new ActionListener(this, 5));
                    builder.start();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 12:
                // Starts video recording with the window params and callback from second and third
                // when the camera is selected, and audio recording otherwise.
                RecordingOverlay recordingOverlay = (RecordingOverlay) this.first;
                try {
                    if (recordingOverlay.isCameraSelected()) {
                        recordingOverlay.downloader.startVideoRecording((WindowManager.LayoutParams) this.second, (CallbackRouter) this.third);
                        return;
                    } else {
                        recordingOverlay.downloader.startAudioRecording();
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 13:
                try {
                    AppUtils.logStep(169);
                    ((ChatOverlayPanel) this.first).hideBanner((TextView) this.third, (View) this.second);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 14:
                try {
                    AppUtils.logStep(170);
                    // Same start check as case 1, but the clearing is left to ChatOverlayPanel.
                    if (!((TranslateAnimation) this.second).hasStarted()) {
                        ChatOverlayPanel.clearLayout((RelativeLayout) this.third);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 15:
                showBattleView();
                return;
            case 16:
                try {
                    // Sizes the image in third to match the view in second and moves its top-left
                    // to the view's center point.
                    Point centerPoint = AppUtils.getCenterPoint((View) this.second);
                    ((ImageView) this.third).getLayoutParams().width = ((View) this.second).getMeasuredWidth();
                    ((ImageView) this.third).getLayoutParams().height = ((View) this.second).getMeasuredHeight();
                    ((ImageView) this.third).setX((float) centerPoint.x);
                    ((ImageView) this.third).setY((float) centerPoint.y);
                    ((ImageView) this.third).setLayoutParams(((ImageView) this.third).getLayoutParams());
                    // The player view is repositioned into the full-screen overlays only when that
                    // point lies below the top bar.
                    if (centerPoint.y > AppUtils.getTopBarHeight(((LiveVideoLayoutManager) this.first).activity)) {
                        ((LiveVideoLayoutManager) this.first).repositionPlayerView((ViewGroup) ((LiveVideoLayoutManager) this.first).activity.findViewById(R.id.fullscreen_overlays), false, false);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 17:
                try {
                    PulseAnimator.bindPulsator((PulseAnimator) this.first, ((MessageRecord) this.second).getThreadId(), (CircleBorderPulsator) this.third);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 18:
                try {
                    AppUtils.logStep(184);
                    // The stored height only grows. After heights 200 and then 150 it stays 200,
                    // and the margin becomes −200, which shifts the layout up by its full height.
                    if (((RelativeLayout) this.second).getMeasuredHeight() > ((BroadcastRecorderService) this.first).lastRotation) {
                        ((BroadcastRecorderService) this.first).lastRotation = ((RelativeLayout) this.second).getMeasuredHeight();
                    }
                    ((RelativeLayout.LayoutParams) this.third).topMargin = -((BroadcastRecorderService) this.first).lastRotation;
                    ((RelativeLayout.LayoutParams) this.third).height = ((BroadcastRecorderService) this.first).lastRotation;
                    ((RelativeLayout) this.second).setLayoutParams((RelativeLayout.LayoutParams) this.third);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 19:
                try {
                    ((SharingController) this.first).showPreviewDialog((String) this.second, (String) this.third);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 20:
                ((LiveGiftAnimator) this.first).activity.runOnUiThread(new UiTask(this, 24));
                return;
            case 21:
                try {
                    AppUtils.logStep(120);
                    // The fade-in listener is an AnimationDispatcher with code 7, which receives
                    // this task when the animation events fire.
                    Animation loadAnimation = AnimationUtils.loadAnimation(((LiveGiftAnimator) this.first).activity, R.anim.fading_in);
                    loadAnimation.setAnimationListener(new AnimationDispatcher(this, 7));
                    ((View) this.second).startAnimation(loadAnimation);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 22:
                removeViewAndNotify();
                return;
            case 23:
                animateTranslation();
                return;
            case 24:
                runPrimary();
                return;
            case 25:
                removeAndNotify();
                return;
            case 26:
                layoutTooltip();
                return;
            case 27:
                attachContent();
                return;
            case 28:
                animateDragBack();
                return;
            // Starts a drag from the piece in second. It converts the piece's screen position to
            // root-relative coordinates, prepares the keeper layout, parks it at the root's bottom
            // edge and posts the slide from there.
            default:
                try {
                    Point pointOnScreen = AppUtils.getPointOnScreen((View) this.second);
                    View rootView = ((JBlockView) ((BoardEffects) this.first).host).rootView;
                    Point pointOnScreen2 = AppUtils.getPointOnScreen(rootView);
                    // Subtracts the root's screen origin. A piece at (400, 900) with the root at
                    // (0, 75) gives (400, 825).
                    pointOnScreen.x -= pointOnScreen2.x;
                    pointOnScreen.y -= pointOnScreen2.y;
                    // The keeper is looked up only once and cached in the effects object, so later
                    // drags reuse it.
                    if (((BoardEffects) this.first).flexLayout == null) {
                        ((BoardEffects) this.first).flexLayout = (FlexboxLayout) rootView.findViewById(R.id.piece_keeper);
                    }
                    ((BoardEffects) this.first).startDrag(rootView, (FlexboxLayout) this.second, ((BoardManager) ((BoardEffects) this.first).game).getKeeperSize());
                    ((FlexboxLayout) ((BoardEffects) this.first).flexLayout).setVisibility(View.GONE);
                    // The screen point read here is only a container, because both of its
                    // coordinates are overwritten next.
                    Point pointOnScreen3 = AppUtils.getPointOnScreen((FlexboxLayout) ((BoardEffects) this.first).flexLayout);
                    pointOnScreen3.x = pointOnScreen.x;
                    // Setting y to the root's height puts the keeper's top at the root's bottom
                    // edge, below the visible area.
                    pointOnScreen3.y = rootView.getMeasuredHeight();
                    ((FlexboxLayout) ((BoardEffects) this.first).flexLayout).setX((float) pointOnScreen3.x);
                    ((FlexboxLayout) ((BoardEffects) this.first).flexLayout).setY((float) pointOnScreen3.y);
                    ((FlexboxLayout) ((BoardEffects) this.first).flexLayout).post(new ActionRunnable(this, pointOnScreen, 15));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
