/*
 * Drives the on-screen effects of a live video room: gift animations, sender banners, gift sounds,
 * and word-game and puzzle overlays, mostly added to one root RelativeLayout looked up in the
 * activity. queueGift turns a gift path into a style and gift key, stores one Thread per member
 * key in pendingThreads and builds the sender banner at once. runNextThread later starts a stored
 * thread, either a given key when nothing is flagged running or the smallest key. Point-to-point
 * moves go through animateTo (directly or via moveTo), which sets the start translation
 * immediately and posts a SpringMoveTask, returning a SpringPair that callers can keep on a view
 * tag. Sounds are ExoPlayer instances kept in players by id, and stopSounds releases them all
 * before each new clip; methods that catch exceptions log them through CrashReporter instead of
 * rethrowing.
 */
package app.capture;

import R.ChatOverlayPanel;
import R.LiveVideoLayoutManager;
import R.MatchCandidateController;
import R.MediaResultHandler;
import R.ResultListener;

import app.ui3.AnswerCallback;
import app.ui3.PuzzleGame;
import app.ui3.WordGameManager;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import com.google.android.exoplayer2.Player;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.PeriscopeLayout;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;

import app.billing.MultiAnimatorListener;
import app.broadcast.seats.BroadcastSeatManager;
import app.broadcast.seats.StreamSession;
import app.callback.CallbackRouter;
import app.callback.ImageCallback;
import app.callback.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.dialog.AppTask;
import app.dialog.ClickHandler;
import app.dispatch.UiActionTask;
import app.gifts.GameHandler;
import app.gifts.GifImageLoader;
import app.gifts.PurchaseCallback;
import app.live.overlay.ReactionOverlay;
import app.ui2.TaskCallback;
import app.ui2.ViewAnimationTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * The animator's own monitor is shared by runNextThread (a synchronized method), operationNext,
 * tryFinishCounter and the row search in showGiftSenderView, so queue changes, counter updates and
 * banner placement never interleave with each other.
 */
public final class LiveGiftAnimator {
    public final BaseActivity activity;
    /**
     * Maps the id given to playGiftSound to the SimpleExoPlayer it built; it is a raw map, so
     * entries are cast on read. playGiftSound calls stopSounds before adding, so right after a
     * playGiftSound call the map holds at most the new player.
     */
    public final HashMap players = new HashMap();
    /**
     * Gift threads waiting to start, keyed by the member's queue key from queueGift; a second gift
     * for the same key replaces the waiting thread. runNextThread removes a thread before starting
     * it, and stopAll empties the map.
     */
    public final ConcurrentHashMap pendingThreads = new ConcurrentHashMap();
    /**
     * runNextThread treats a thread flagged as running for longer than this many milliseconds as
     * finished.
     */
    public final int timeoutMillis;
    /**
     * lastStartTime records when runNextThread last started a thread; threadRunning is set there
     * and cleared when runNextThread finds nothing to start or sees the timeout pass. While it is
     * true, a call with a specific key starts nothing.
     */
    public long lastStartTime;
    public boolean threadRunning;
    /**
     * Five parallel arrays of ten color resource ids each. showGiftBubble and showGiftSender
     * derive one index from 0 to 9 from the member's getJoinedAt value and read bubbleColorsStart,
     * bubbleColorsEnd and bubbleTextColors at that same index, so entries at one position belong
     * together and each array must keep ten entries.
     */
    public static final int[] bubbleColorsPrimary = {2131100675, 2131100345, 2131100705, 2131100371, 2131100404, 2131100390, 2131100610,
            2131100726, 2131100689, 2131100360};
    public static final int[] bubbleColorsStart = {2131100674, 2131100344, 2131100703, 2131100370, 2131100403, 2131100389, 2131100607,
            2131100725, 2131100688, 2131100359};
    public static final int[] bubbleColorsEnd = {2131100668, 2131100546, 2131100697, 2131100364, 2131100397, 2131100383, 2131100600,
            2131100719, 2131100682, 2131100353};
    public static final int[] bubbleColorsAlt = {2131100673, 2131100551, 2131100702, 2131100369, 2131100402, 2131100388, 2131100606,
            2131100724, 2131100687, 2131100358};
    public static final int[] bubbleTextColors = {2131100859, 2131100740, 2131100829, 2131100338, 2131100914, 2131100832, 2131100576,
            2131099778, 2131099852, 2131100826};
    /**
     * Created on first use by getDelayHandler; a Handler built with no arguments binds to the
     * calling thread's Looper and throws on a thread without one, so the first call must come from
     * a Looper thread such as the main thread.
     */
    public Handler delayHandler;
    public Handler mainHandler;
    public long lastTimestamp;

    public LiveGiftAnimator(BaseActivity activity) {
        // 30 seconds is how long runNextThread keeps a started gift thread blocking keyed calls.
        timeoutMillis = 30000;
        this.activity = activity;
    }

    /**
     * Stops every sound, then interrupts each waiting gift thread and empties pendingThreads, so
     * runNextThread has nothing left to start. threadRunning and views already on screen are left
     * as they are.
     */
    public final void stopAll() {
        stopSounds();
        ConcurrentHashMap concurrentHashMap = this.pendingThreads;
        if (concurrentHashMap != null) {
            for (Thread thread : (Collection<Thread>) concurrentHashMap.values()) {
                thread.interrupt();
            }
            concurrentHashMap.clear();
        }
    }

    /**
     * Every call after the first returns the same Handler; see delayHandler for the thread it
     * binds to.
     */
    public final Handler getDelayHandler() {
        if (this.delayHandler == null) {
            this.delayHandler = new Handler();
        }
        return this.delayHandler;
    }

    /**
     * When parent is null or the view is already detached, the callback runs at once on the
     * calling thread and nothing is posted; otherwise an AppTask carrying parent, view and
     * callback is posted to the main Looper, so the callback comes later. A null viewToRemove
     * throws inside the try and is only logged, and the callback is then not called.
     */
    public static void removeViewSafely(final ViewGroup parent, final View viewToRemove, final CallbackRouter callback) {
        try {
            if (parent == null || viewToRemove.getParent() == null) {
                if (callback == null) {
                    return;
                }
                callback.onSuccesfull();
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new AppTask(parent, viewToRemove, callback, 22));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * SpringAnimation has to be started on the main thread. startX is the start translation, endX the
     * target. The update listener is optional; the end listener is always
     * added.
     */
    public static void springTranslateX(View view, int startX, int endX, float stiffness, CounterUpdateListener counterUpdateListener, DynamicAnimation.OnAnimationEndListener onAnimationEndListener) {
        // Any exception from building or starting the spring, such as starting it off the main
        // thread, is logged instead of thrown.
        try {
            SpringAnimation springAnimation = new SpringAnimation(view, DynamicAnimation.TRANSLATION_X, endX);
            springAnimation.setStartValue(startX);
            springAnimation.getSpring().setStiffness(stiffness);
            if (counterUpdateListener != null) {
                springAnimation.addUpdateListener(counterUpdateListener);
            }
            springAnimation.addEndListener(onAnimationEndListener);
            springAnimation.start();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Makes imageView visible, marks it with a tag value of 1, draws a number 1 bitmap 25 dp high
     * into it and starts a loaded view animation on it. BlurRepeatListener receives that animation
     * object itself together with both layouts, the gif, the avatar image, the member, both points
     * and i, so everything after the animation depends on that listener.
     */
    public static void showGiftAnimation(LiveGiftAnimator liveGiftAnimator, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, ImageView imageView, GifImageView gifImageView, ImageView imageView2, Member member, Point point, Point point2, int i) {
        try {
            imageView.setVisibility(View.VISIBLE);
            imageView.setTag(2131362466, Integer.valueOf(1));
            ImageLoader imageLoader = ImageLoader.getInstance();
            BaseActivity baseActivity = liveGiftAnimator.activity;
            imageView.setImageBitmap(imageLoader.buildNumberBitmap(1, 1, AppUtils.dpToPx(relativeLayout2.getContext(), 25), baseActivity, "M"));
            Animation loadAnimation = AnimationUtils.loadAnimation(liveGiftAnimator.activity, 2130772048);
            loadAnimation.setAnimationListener(new BlurRepeatListener(liveGiftAnimator, relativeLayout, imageView, relativeLayout2, gifImageView, imageView2, member, point, point2, i, loadAnimation));
            imageView.startAnimation(loadAnimation);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Only acts inside LiveVideoBroadcastActivity. The inflated view stays invisible and is not
     * added to any parent here; the ReactionOverlay listener receives the root layout and the
     * inflated view and is registered on the observer before the image load starts.
     */
    public static void showStreamerAvatar(LiveGiftAnimator liveGiftAnimator, LiveRoom room) {
        BaseActivity baseActivity = liveGiftAnimator.activity;
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) baseActivity;
                RelativeLayout relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
                View inflatedView = (RelativeLayout) baseActivity.getLayoutInflater().inflate(2131558547, null);
                inflatedView.setVisibility(View.INVISIBLE);
                TextView textView = (TextView) inflatedView.findViewById(2131362507);
                TextView textView2 = (TextView) inflatedView.findViewById(2131362508);
                ImageViewObserver imageViewObserver = (ImageViewObserver) inflatedView.findViewById(2131362509);
                // The label text differs between the broadcaster and viewers; the second text is
                // the room metadata name.
                if (liveVideoBroadcastActivity.screen.isBroadcaster()) {
                    textView.setText(AppUtils.getString(2131951984));
                } else {
                    textView.setText(AppUtils.getString(2131951985));
                }
                textView2.setText(room.getMetadata().getName());
                // The image address joins the session token prefix with the room metadata balance
                // as fileId and asks for the mobile variant.
                String url = UiUtils.getSessionToken() + "/image?fileId=" + room.getMetadata().getBalance() + "&mobileApp=true";
                imageViewObserver.setImageChangeListener(new ReactionOverlay(liveGiftAnimator, relativeLayout, inflatedView, imageViewObserver, 5));
                ((app.storage.ImageLoader) MainActivity.appState.imageLoader).loadImage(url, imageViewObserver, "circle");
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Spreads views alternately below and above point.y, 1.5 × stackOffset apart. With stackOffset = 40 (spacing 60),
     * targets are y, y+60, y-60, y+120, y-120. With z set, the upward ones move one extra step:
     * y-60, y+60, y-120, y+120.
     */
    public static void springStackViews(LiveGiftAnimator liveGiftAnimator, ArrayList views, Point point, int stackOffset, boolean z) {
        if (views.size() > 0) {
            int spacing = (int) Math.round(stackOffset * 1.5d);
            int next;
            for (int index = 0; index < views.size(); index = next) {
                View view = (View) views.get(index);
                next = index + 1;
                int targetY;
                if (next % 2 == 1) {
                    // odd positions stack upwards, even positions downwards
                    int round2 = Math.round(index / 2);
                    if (z) {
                        round2++;
                    }
                    targetY = point.y - round2 * spacing;
                } else {
                    // Lowering index only changes the offset; the loop continues from next.
                    index--;
                    int round3 = Math.round(index / 2) + 1;
                    targetY = point.y + round3 * spacing;
                }
                int startY = AppUtils.viewLocation(view).y;
                // Each spring has its own try, so a failure on one view is logged and the
                // remaining views are still moved. Stiffness 50 equals
                // SpringForce.STIFFNESS_VERY_LOW, a slow settle.
                try {
                    SpringAnimation springAnimation = new SpringAnimation(view, DynamicAnimation.TRANSLATION_Y, targetY);
                    springAnimation.setStartValue(startY);
                    springAnimation.getSpring().setStiffness(50.0f);
                    springAnimation.start();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    /**
     * Advances the per-view counter under the queue lock. When the counter passes maxCount, this moves
     * the sender view to its exit point.
     */
    public static boolean tryFinishCounter(LiveGiftAnimator liveGiftAnimator, RelativeLayout relativeLayout, ImageView imageView, GifImageView gifImageView, ImageView imageView2, Member member, Point point, Point point2, int maxCount) {
        // Locks the animator, the same monitor runNextThread uses, so two callers cannot both read
        // the same count and both start the exit.
        synchronized (liveGiftAnimator) {
            try {
                // An absent tag unboxes to a NullPointerException, which the catch logs before
                // returning false; showGiftSenderView sets this tag to 0 before posting its view
                // task.
                int intValue = (Integer) imageView.getTag(2131362427);
                if (intValue >= 0) {
                    int count = intValue + 1;
                    imageView.setTag(2131362427, Integer.valueOf(count));
                    // Returns false while the count is at most maxCount. The call that takes it past maxCount
                    // sets it to -1, so the exit runs once and every later call returns false.
                    // With maxCount = 3, the fourth call starts the exit.
                    if (count <= maxCount) {
                        return false;
                    }
                    imageView.setTag(2131362427, Integer.valueOf(-1));
                    // point is changed in place, so the caller's Point also ends up with point2's
                    // x; animateTo then sets the view's translation to that start at once and
                    // springs with damping 0.75 and stiffness 50.
                    point.x = point2.x;
                    liveGiftAnimator.animateTo(relativeLayout, point, point2, null, null, true, 0.75f, 50.0f, new ResultListener(liveGiftAnimator, member, gifImageView, imageView2), null);
                    return true;
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
                return false;
            }
        }
        return false;
    }

    /**
     * Starts the waiting gift with the smallest key, or clears threadRunning when none is waiting;
     * null views mean nothing is cleared with Glide. The block takes the same lock runNextThread
     * already holds.
     */
    public static void operationNext(LiveGiftAnimator liveGiftAnimator) {
        synchronized (liveGiftAnimator) {
            liveGiftAnimator.runNextThread(null, (ImageView[]) null);
        }
    }

    /**
     * Places floatingView at an entry point and springs it toward computeStartPoint. The delay is 1000
     * ms in the plain case, none when pinned, and 3000 ms when returning.
     */
    public static void startFloatingView(LiveGiftAnimator liveGiftAnimator, View anchorView, View floatingView, View parentView, String text, boolean pinned, boolean returning, TaskCallback taskCallback) {
        // Computes a start point and an optional delay, then hands both to animateTo with
        // computeStartPoint's result as the target; the returned SpringPair is stored on
        // floatingView under a tag so a later returning call can find it.
        Long delay;
        Point point;
        if (!returning) {
            point = new Point();
            BaseActivity baseActivity = liveGiftAnimator.activity;
            // In the non-returning case x is the full screen width, so the view starts at the
            // right edge of the screen.
            Point screenSize = AppUtils.screenSize(baseActivity);
            int dpToPx = AppUtils.dpToPx(baseActivity, 100);
            if (!pinned) {
                // Unpinned, the vertical offset is a random lift of up to a quarter of the space
                // above 100 dp. A view at y 900 with 100 dp = 300 px gives (900 - 300) / 4 = 150,
                // so the offset falls in -149..0. A quarter that is not positive is used as is.
                // Pinned, the point sits 100 dp below mid-screen.
                dpToPx = (AppUtils.viewLocation(anchorView).y - dpToPx) / 4;
                if (dpToPx > 0) {
                    dpToPx = -new Random().nextInt(dpToPx);
                }
            }
            point.x = screenSize.x;
            point.y = (screenSize.y / 2) + dpToPx;
            if (!pinned) {
                delay = 1000L;
            } else {
                delay = null;
            }
        } else {
            point = AppUtils.viewLocation(floatingView);
            delay = 3000L;
        }
        // Text lengthens any non-null delay by 96 ms per character, capped at 8000 ms. A plain
        // call with 10 characters waits 1000 + 960 = 1960 ms; a returning call with 60 characters
        // would reach 3000 + 5760 = 8760 and is cut to 8000. Pinned calls have no delay, so their
        // text adds nothing.
        if (text != null && delay != null) {
            delay = Long.valueOf(delay.longValue() + (text.length() * 96));
            if (delay.intValue() > 8000) {
                delay = 8000L;
            }
        }
        Point computeStartPoint = liveGiftAnimator.computeStartPoint(anchorView, floatingView, parentView, pinned, returning);
        TimerStartCallback timerStartCallback = null;
        // Only the plain case, neither pinned nor returning, gets a timer callback.
        if (delay != null && !returning && !pinned) {
            timerStartCallback = new TimerStartCallback(liveGiftAnimator, delay, anchorView, floatingView, parentView, pinned, returning);
        }
        LoadCallback loadCallback;
        // When returning, the SpringPair an earlier call left on floatingView's tag is flagged ready before a
        // new one replaces it.
        if (returning) {
            SpringPair springPair = (SpringPair) floatingView.getTag(2131362765);
            if (springPair != null) {
                springPair.ready = true;
            }
            // Returning calls use a ReturnAnimationCallback built from the view's current
            // location, so taskCallback is ignored when returning.
            loadCallback = new ReturnAnimationCallback(liveGiftAnimator, floatingView, point);
        } else {
            loadCallback = taskCallback;
        }
        // Passes !returning as animateTo's flag z and -1 for both damping and stiffness, the same
        // -1 values moveTo passes.
        floatingView.setTag(2131362765, liveGiftAnimator.animateTo(floatingView, point, computeStartPoint, loadCallback, delay, !returning, -1.0f, -1.0f, timerStartCallback, new SpringPositionListener(liveGiftAnimator, anchorView, floatingView, parentView, pinned, returning)));
    }

    /**
     * Builds a flying name bubble for member and hands it, with a chosen Lottie clip name, to the
     * GameHandler listener; nothing is added to the root layout here and the bubble stays
     * invisible. The avatar load at the end starts only after that listener is registered.
     */
    public static void showGiftBubble(LiveGiftAnimator liveGiftAnimator, Member member) {
        BaseActivity baseActivity = liveGiftAnimator.activity;
        try {
            MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
            RelativeLayout relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
            View inflate = baseActivity.getLayoutInflater().inflate(2131558563, null);
            inflate.setVisibility(View.INVISIBLE);
            View findViewById = inflate.findViewById(2131362694);
            String valueOf = String.valueOf(member.getJoinedAt());
            int[] iArr = bubbleColorsStart;
            // The last decimal digit of getJoinedAt picks the color index, so 1234 uses index 4 in
            // bubbleColorsStart, bubbleColorsEnd and bubbleTextColors.
            int parseInt = Integer.parseInt(valueOf.substring(valueOf.length() - 1));
            int color = mainActivity.getResources().getColor(iArr[parseInt]);
            int color2 = mainActivity.getResources().getColor(bubbleColorsEnd[parseInt]);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
            // RIGHT_LEFT puts the first color on the right, so the end color at alpha 200 is on
            // the right and the start color at alpha 250 on the left.
            gradientDrawable.setColors(new int[]{ColorUtils.setAlphaComponent(color2, 200), ColorUtils.setAlphaComponent(color, 250)});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(35.0f);
            findViewById.setBackground(gradientDrawable);
            // nextInt(10) gives 0 to 9, one clip name each; 0 keeps the default flying0.zip, and 5
            // picks the F or M variant by getCity.
            int nextInt = new Random().nextInt(10);
            String str = "flying0.zip";
            if (nextInt == 1) {
                str = "flying1.zip";
            } else if (nextInt == 2) {
                str = "flying2.zip";
            } else if (nextInt == 3) {
                str = "flying3.zip";
            } else if (nextInt == 4) {
                str = "flying4.zip";
            } else if (nextInt == 5) {
                str = "F".equals(member.getCity()) ? "flying5F.zip" : "flying5M.zip";
            } else if (nextInt == 6) {
                str = "flying6.zip";
            } else if (nextInt == 7) {
                str = "flying7.zip";
            } else if (nextInt == 8) {
                str = "flying8.zip";
            } else if (nextInt == 9) {
                str = "flying9.zip";
            }
            View findViewById2 = (RelativeLayout) inflate.findViewById(2131362695);
            // randomInRange(0, 1) chooses one of two background drawables, the same choice
            // showGiftSender makes.
            if (UiUtils.randomInRange(0, 1) == 0) {
                findViewById2.setBackground(baseActivity.getDrawable(2131231442));
            } else {
                findViewById2.setBackground(baseActivity.getDrawable(2131231443));
            }
            RelativeLayout relativeLayout2 = (RelativeLayout) inflate.findViewById(2131362693);
            // The ViewConfig carries the clip name as its tag, the inner layout as container and a
            // right margin of 50; it is given to GameHandler rather than to LottieLoader here.
            ViewConfig create = ViewConfig.create();
            create.activity = baseActivity;
            create.container = relativeLayout2;
            create.rightMargin = 50;
            create.tag = str;
            ImageViewObserver imageViewObserver = (ImageViewObserver) inflate.findViewById(2131362743);
            TextView textView = (TextView) inflate.findViewById(2131362692);
            textView.setText(AppUtils.truncate(15, member.getName(), true));
            textView.setTextColor(mainActivity.getResources().getColor(bubbleTextColors[parseInt]));
            imageViewObserver.setImageChangeListener(new GameHandler(liveGiftAnimator, relativeLayout, inflate, imageViewObserver, create, 5));
            PurchaseCallback.getInstance();
            app.ui3.PuzzleGame.loadAvatar(imageViewObserver, member);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Does nothing while arrayList has entries or when view is null. With z the panel slides
     * toward offset i and the overlay is hidden; without z the panel returns to its saved margin,
     * and the overlay's Lottie animation, kept as the overlay's tag, is played and the overlay
     * shown.
     */
    public static void slideInPanel(LiveGiftAnimator liveGiftAnimator, ArrayList arrayList, View view, int i, boolean z) {
        BaseActivity baseActivity = liveGiftAnimator.activity;
        try {
            if (arrayList.size() > 0 || view == null) {
                return;
            }
            View findViewById = view.findViewById(2131363123);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById.getLayoutParams();
            Object tag = findViewById.getTag(2131363123);
            int margin;
            if (tag != null) {
                margin = (Integer) tag;
            } else {
                // remember the original margin so the panel can slide back to it
                margin = layoutParams.leftMargin;
                findViewById.setTag(2131363123, Integer.valueOf(margin));
            }
            // Outside LiveVideoBroadcastActivity this cast throws a ClassCastException, which the
            // catch logs, so no slide starts.
            View overlayView = ((LiveVideoBroadcastActivity) baseActivity).screen.getGuestListController().panel.overlayView;
            if (z) {
                // The new margin puts the first item's inner view at offset i, then 20 dp further
                // left. With i = 300, that inner view at x 500, the panel at x 100 and 20 dp = 60
                // px: 300 - (500 - 100) - 60 = -160.
                margin = i - (AppUtils.viewLocation(((LinearLayout) view.findViewById(2131363097)).getChildAt(0).findViewById(2131363092)).x - AppUtils.viewLocation(findViewById).x) + -AppUtils.dpToPx(baseActivity, 20);
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
            } else if (overlayView != null) {
                LottieAnimationView lottieAnimationView = (LottieAnimationView) overlayView.getTag();
                if (lottieAnimationView != null) {
                    lottieAnimationView.playAnimation();
                }
                overlayView.setVisibility(View.VISIBLE);
            }
            // MarginSlideAnimation receives the params, the target margin and the view, and runs
            // for 300 ms.
            Animation marginSlideAnimation = new MarginSlideAnimation(layoutParams, margin, findViewById, 0);
            marginSlideAnimation.setDuration(300L);
            findViewById.startAnimation(marginSlideAnimation);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Removes each direct child tagged anim-check, first detaching and cancelling any running view
     * animation. Removal goes through removeViewSafely, which only posts the work, so this call
     * does not shift the loop's indexes.
     */
    public static void clearAnimatedChildren(ViewGroup group) {
        try {
            for (int i = 0; i < group.getChildCount(); i++) {
                View childAt = group.getChildAt(i);
                if ("anim-check".equals(childAt.getTag(749873322))) {
                    try {
                        // The listener is cleared before cancel so the cancelled animation cannot
                        // reach its old listener.
                        if (childAt.getAnimation() != null) {
                            childAt.getAnimation().setAnimationListener(null);
                            childAt.getAnimation().cancel();
                            childAt.clearAnimation();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    removeViewSafely(group, childAt, null);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * giftc and any face style drop the gif from above the screen to a line at 30% of the screen
     * height, centred on it; face styles are also centred horizontally. giflc and gifrc slide in
     * from the left or right edge to the horizontal centre. Any other style, gifcc included,
     * leaves ofFloat null and returns before the view is made visible.
     */
    public static void animateGifEntry(LiveGiftAnimator liveGiftAnimator, GifImageView gifImageView, RelativeLayout relativeLayout, String style) {
        Point screenSize = AppUtils.screenSize(gifImageView.getContext());
        boolean isFace = false;
        if (style != null && style.startsWith("face")) {
            isFace = true;
        }
        // With a 2000 px tall screen and a 400 px tall gif, round is 600 and the gif settles at y
        // 600 - 200 = 400.
        int round = (int) Math.round(screenSize.y * 0.3d);
        ObjectAnimator ofFloat = null;
        if (!"giftc".equals(style) && !isFace) {
            if ("giflc".equals(style)) {
                ofFloat = ObjectAnimator.ofFloat(gifImageView, "x", new float[]{screenSize.x / 2 - gifImageView.getLayoutParams().width / 2});
                gifImageView.setX(-gifImageView.getLayoutParams().width);
            } else if ("gifrc".equals(style)) {
                ofFloat = ObjectAnimator.ofFloat(gifImageView, "x", new float[]{screenSize.x / 2 - gifImageView.getLayoutParams().width / 2});
                gifImageView.setX(screenSize.x + gifImageView.getLayoutParams().width);
            }
        } else {
            ofFloat = ObjectAnimator.ofFloat(gifImageView, "y", new float[]{round - gifImageView.getLayoutParams().height / 2});
            gifImageView.setY(-gifImageView.getLayoutParams().height);
            if (isFace) {
                gifImageView.setX((screenSize.x / 2) - gifImageView.getLayoutParams().width / 2);
            }
        }
        if (ofFloat == null) {
            return;
        }
        // The move lasts 400 ms; AutoHideListener receives the style, face flag, view, screen size
        // and container for what follows.
        ofFloat.setDuration(400L);
        ofFloat.addListener(new AutoHideListener(liveGiftAnimator, style, isFace, gifImageView, screenSize, relativeLayout));
        gifImageView.setVisibility(View.VISIBLE);
        ofFloat.start();
    }

    /**
     * width and height are in dp; if either converts to 0 px the layout params are left untouched.
     */
    public static void sizeGifView(LiveGiftAnimator liveGiftAnimator, GifImageView gifImageView, int width, int height, String style) {
        int round = Math.round(AppUtils.dpToPx(gifImageView.getContext(), width));
        int round1 = Math.round(AppUtils.dpToPx(gifImageView.getContext(), height));
        if (round != 0 && round1 != 0) {
            // scale down to at most 90% of the screen, keeping the aspect ratio
            Point screenSize = AppUtils.screenSize(gifImageView.getContext());
            float maxWidth = screenSize.x * 0.9F;
            int newWidth;
            int newHeight;
            // Width is capped first, then height, each keeping the original ratio. At 3 px per dp,
            // 500 × 500 dp is 1500 × 1500 px; on a 1080 × 2000 screen the width cap 972 gives 972
            // × 972, under the height cap of 1800, so that size is used.
            if (round > maxWidth) {
                newWidth = Math.round(maxWidth);
                newHeight = newWidth * round1 / round;
            } else {
                newWidth = round;
                newHeight = round1;
            }
            float heightValue = newHeight;
            float maxHeight = screenSize.y * 0.9F;
            // The height cap recomputes width from the unscaled round and round1, overriding the
            // earlier width. A 300 × 1000 dp gif at 3 px per dp is 900 × 3000 px; the width is
            // under 972 and kept, then height is capped to 1800 and width becomes 900 × 1800 /
            // 3000 = 540.
            if (heightValue > maxHeight) {
                newHeight = Math.round(maxHeight);
                newWidth = round * newHeight / round1;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
            if ("giftc".equals(style)) {
                // Other styles get no rule; animateGifEntry
                // positions them by x.
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            } else if ("gifcc".equals(style)) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            gifImageView.setLayoutParams(params);
        }
    }

    /**
     * Chooses where a floating view ends up, relative to anchorView and, if given, parentView.
     */
    public final Point computeStartPoint(View anchorView, View floatingView, View parentView, boolean pinned, boolean returning) {
        // anchorView's screen location is the base of every branch; parentView and floatingView
        // only adjust it.
        Point viewLocation = AppUtils.viewLocation(anchorView);
        Point point = new Point();
        BaseActivity baseActivity = this.activity;
        if (!returning) {
            if (parentView == null) {
                // Without parentView, the point is 60 dp right of anchorView, with floatingView centred vertically
                // on anchorView's y.
                int round3 = Math.round(viewLocation.x);
                point.x = AppUtils.dpToPx(baseActivity, 60) + round3;
                point.y = viewLocation.y - (floatingView.getHeight() / 2);
                return point;
            }
            ViewGroup viewGroup = (ViewGroup) parentView.findViewById(2131362271);
            // Visibility 0 is VISIBLE: use the inner group's position. Otherwise, go 40 dp in from
            // parentView's left edge and align floatingView's bottom with parentView's bottom.
            if (viewGroup.getVisibility() == View.VISIBLE) {
                float x = parentView.getX() + viewLocation.x;
                point.x = Math.round(viewGroup.getX() + x);
                float y = parentView.getY() + viewLocation.y;
                point.y = Math.round(viewGroup.getY() + y);
            } else {
                int round = Math.round(parentView.getX() + viewLocation.x);
                point.x = AppUtils.dpToPx(baseActivity, 40) + round;
                point.y = Math.round(parentView.getY() + viewLocation.y + parentView.getHeight() - floatingView.getHeight());
            }
            // Without pinned, the point is raised 30 dp.
            if (!pinned) {
                point.y -= AppUtils.dpToPx(baseActivity, 30);
                return point;
            }
        } else {
            // With returning, floatingView keeps its x and the y is mid-screen, raised by 1.1 × parentView's measured
            // height.
            point.x = AppUtils.viewLocation(floatingView).x;
            // On a 2000 px tall screen with parentView measured 300 px high, y is 1000 -
            // round(330.0) = 670; without parentView y stays 1000.
            point.y = AppUtils.screenSize(baseActivity).y / 2;
            if (parentView != null) {
                point.y -= (int) Math.round(parentView.getMeasuredHeight() * 1.1d);
            }
        }
        // Pinned calls with parentView and all returning calls reach this return; a pinned call
        // without parentView has already returned the 60 dp point.
        return point;
    }

    /**
     * Starts at most one waiting gift thread per call. A non-null key starts only that key's
     * thread and only when nothing is flagged running; a null key starts the smallest key's thread
     * even if one is flagged running. The ImageView arguments are then cleared with Glide while
     * the activity is neither finishing nor destroyed.
     */
    public final synchronized void runNextThread(Long key, ImageView... imageViewArr) {
        try {
            // a stuck animation no longer blocks the queue after the timeout
            if (this.threadRunning && DateUtils.currentTimeMillis() - this.lastStartTime > this.timeoutMillis) {
                this.threadRunning = false;
            }
            if (key != null && !this.threadRunning) {
                Thread thread = (Thread) this.pendingThreads.get(key);
                if (thread != null) {
                    this.threadRunning = true;
                    // Removing before start means a later call cannot fetch and start the same
                    // Thread again, which Thread.start would reject with
                    // IllegalThreadStateException.
                    this.pendingThreads.remove(key);
                    thread.start();
                    this.lastStartTime = DateUtils.currentTimeMillis();
                }
            } else if (key == null) {
                if (this.pendingThreads.size() > 0) {
                    Long firstKey = null;
                    Iterator iterator = this.pendingThreads.keySet().iterator();
                    while (iterator.hasNext()) {
                        Long candidate = (Long) iterator.next();
                        if (firstKey == null || candidate.longValue() < firstKey.longValue()) {
                            firstKey = candidate;
                        }
                    }
                    if (firstKey != null) {
                        Thread thread2 = (Thread) this.pendingThreads.get(firstKey);
                        if (thread2 != null) {
                            this.threadRunning = true;
                            this.pendingThreads.remove(firstKey);
                            thread2.start();
                            this.lastStartTime = DateUtils.currentTimeMillis();
                        } else {
                            this.threadRunning = false;
                        }
                    } else {
                        this.threadRunning = false;
                    }
                } else {
                    this.threadRunning = false;
                }
            }
            // Glide.with throws for a destroyed activity, so clearing is skipped while the
            // activity is finishing or destroyed.
            if (this.activity != null && imageViewArr != null && imageViewArr.length > 0 && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                for (int i = 0; i < imageViewArr.length; i++) {
                    final ImageView imageView = imageViewArr[i];
                    Glide.with(this.activity).clear(imageView);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Returns a new SpringPair at once; the posted SpringMoveTask receives that same pair along
     * with both points, both callbacks, the delay, z, the spring settings and the position
     * listener, so the caller and the task share one pair object. If setting up the view throws,
     * the pair is still returned.
     */
    public final SpringPair animateTo(final View view, final Point point, final Point point2, final LoadCallback loadCallback, final Long delayMs, final boolean z, final float dampingRatio, final float stiffness, final LoadCallback loadCallback2, final SpringPositionListener springPositionListener) {
        final SpringPair springPair = new SpringPair();
        try {
            view.setVisibility(View.VISIBLE);
            // The view is moved to the start point before the posted task runs, so it is already
            // there when it first draws after becoming visible.
            view.setTranslationX(point.x);
            view.setTranslationY(point.y);
            // View.post defers the spring until the view is attached and the current message,
            // including these property changes, has been handled.
            view.post(new SpringMoveTask(this, view, loadCallback2, delayMs, z, springPair, loadCallback, point2, dampingRatio, stiffness, springPositionListener, point));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return springPair;
    }

    /**
     * A point-to-point move with damping and stiffness both passed as -1, no extra callback and no
     * position listener; finishOnCancel becomes animateTo's flag z.
     */
    public final void moveTo(View view, Point point, Point target, LoadCallback loadCallback, Long delayMs, boolean finishOnCancel) {
        animateTo(view, point, target, loadCallback, delayMs, finishOnCancel, -1.0f, -1.0f, null, null);
    }

    /**
     * Plays a bundled clip at volume 0.1. showInstantly skips the audio check and loops the clip
     * until stopSounds; otherwise the clip plays once and only when isAudioAllowed is true.
     */
    public final void playGiftSound(Long id, String giftId, boolean showInstantly) {
        try {
            if (showInstantly || isAudioAllowed()) {
                stopSounds();
                // giftId must be a decimal integer; its last digit chooses among ten clips, so 23
                // plays gift3.mp3. A non-numeric id throws NumberFormatException after stopSounds
                // has already run; it is logged and no player is created.
                final String clipUri = "asset:///mp3/gift" + (Integer.parseInt(giftId) % 10) + ".mp3";
                final SimpleExoPlayer simpleExoPlayer = new SimpleExoPlayer.Builder(this.activity).build();
                // The player is registered before it is set up, so stopSounds can still release it
                // if a later step throws.
                this.players.put(id, simpleExoPlayer);
                simpleExoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(clipUri)));
                if (showInstantly) {
                    simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                }
                simpleExoPlayer.setVolume(0.1f);
                simpleExoPlayer.setPlayWhenReady(true);
                // With playWhenReady set before prepare, playback starts as soon as the media is
                // ready.
                simpleExoPlayer.prepare();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Moves the PeriscopeLayout's bottom edge up to the top of a reference view, then posts an
     * AppTask with id to the layout. The post happens even when the margin step fails and is
     * logged.
     */
    public final void layoutPeriscope(String id) {
        final BaseActivity baseActivity = this.activity;
        final PeriscopeLayout periscopeLayout = (PeriscopeLayout) baseActivity.findViewById(2131362511);
        try {
            PeriscopeLayout periscopeLayout2 = (PeriscopeLayout) baseActivity.findViewById(2131362511);
            View view = baseActivity.findViewById(2131362843);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) periscopeLayout2.getLayoutParams();
            int[] iArr = new int[2];
            view.getLocationOnScreen(iArr);
            // Bottom margin is the screen height minus the reference view's top on screen; a 2000
            // px screen with that top at 1700 gives 300.
            layoutParams.setMargins(0, 0, 0, Math.round(AppUtils.screenSize(baseActivity).y - iArr[1]));
            periscopeLayout2.setLayoutParams(layoutParams);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        periscopeLayout.post(new AppTask(this, 20, id, periscopeLayout));
    }

    /**
     * Returns true outside a broadcast screen, when screen or layoutManager is null, or when a
     * check throws; such errors are logged.
     */
    public final boolean isAudioAllowed() {
        BaseActivity baseActivity = this.activity;
        if (baseActivity instanceof LiveVideoBroadcastActivity) {
            ChatOverlayPanel chatOverlayPanel = ((LiveVideoBroadcastActivity) baseActivity).screen;
            if (chatOverlayPanel != null) {
                try {
                    if (chatOverlayPanel.layoutManager != null) {
                        Long lastSeen = AppSession.instance.currentUser.getLastSeen();
                        LiveVideoLayoutManager liveVideoLayoutManager = chatOverlayPanel.layoutManager;
                        // on stage without headphones the sound would be picked up by the microphone
                        if ((liveVideoLayoutManager.isSelf(lastSeen) || liveVideoLayoutManager.isParticipant(lastSeen)) && !chatOverlayPanel.layoutManager.audioManager.isWiredHeadsetOn()) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
        return true;
    }

    public final void queueGift(final Member member, final Long id, final String userID, final Integer token, String intent, String gifStyle, int level) {
        boolean queued = false;
        boolean faceGift;
        boolean animatedImage;
        Long queueKey;
        String style;
        String giftKey;
        String path;
        try {
            path = userID;
            // A member without getLastSeen gets a generated id stored back on the member, so that
            // member keeps one key and a newer gift replaces its waiting thread.
            queueKey = member.getLastSeen();
            if (queueKey == null) {
                queueKey = DateUtils.generateId();
                member.setLastSeen(queueKey);
            }
            // Level 3 or a path containing _face marks a face gift, which takes the first branch
            // below whatever the animated flag says.
            faceGift = 3 == level || userID.contains("_face");
            String[] strArr = {"gifcc", "giftc", "gifrc", "giflc"};
            giftKey = null;
            if (userID.startsWith("http")) {
                // Everything from the last ^ on is dropped from the address used for loading and
                // for the style sum; the queue key is unaffected.
                if (userID.indexOf("^") != -1) {
                    path = userID.substring(0, userID.lastIndexOf("^"));
                }
                // the style of a remote gif is derived from its address
                int sum = 0;
                if (!AppUtils.isEmptyString(path)) {
                    // Each character is narrowed to a byte and summed; for the path "ab" the sum
                    // is 97 + 98 = 195, 195 % 4 = 3 picks giflc, and the gift key is "195". Remote
                    // images are always treated as animated.
                    for (int i3 = 0; i3 < path.length(); i3++) {
                        sum += (byte) path.charAt(i3);
                    }
                }
                int index = sum % 4;
                style = null;
                if (index < 4) {
                    style = strArr[index];
                }
                giftKey = String.valueOf(sum);
                animatedImage = true;
            } else {
                if (!userID.startsWith("file://")) {
                    if (userID.startsWith("/img")) {
                        path = UiUtils.getSessionToken() + userID;
                    } else {
                        path = UiUtils.getSessionToken() + "/img" + userID;
                    }
                }
                // The file name after the last / is split on _. For 12_x_gifcc.gif the gift key is
                // 12, the style gifcc, and it counts as animated; for 12_x_anim.zip the style is
                // anim and it is not animated. Fewer than three parts, or a third part without
                // gif, face or zip, gives no style and no animation.
                String[] split = userID.substring(userID.lastIndexOf("/") + 1).split("_");
                if (split.length > 2 && (split[2].startsWith("gif") || split[2].startsWith("face") || split[2].contains("zip"))) {
                    animatedImage = !split[2].contains("zip");
                    giftKey = split[0];
                    String part = split[2];
                    style = part.contains(".") ? part.substring(0, part.indexOf(".")) : part;
                } else {
                    animatedImage = false;
                    style = null;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
        ConcurrentHashMap threads = this.pendingThreads;
        try {
            if (faceGift) {
                BaseActivity baseActivity = this.activity;
                if (baseActivity instanceof LiveVideoBroadcastActivity) {
                    final LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) baseActivity;
                    // A local face file with a non-empty gifStyle whose f_info lookup is non-null
                    // is queued as a UiActionTask and sets queued, skipping the check below.
                    if (path.startsWith("file://") && !AppUtils.isEmptyString(gifStyle)) {
                        String fileInfo = AppUtils.getFileInfo(0, gifStyle, "f_info");
                        if (fileInfo != null) {
                            this.pendingThreads.put(queueKey, new Thread(new UiActionTask(this, liveVideoBroadcastActivity, fileInfo, path, 3)));
                            queued = true;
                        }
                    }
                }
                // Otherwise a face gift is queued only for the broadcaster when there is no sender
                // id, or when the current user is the sender and counts as self or participant;
                // other viewers queue nothing but still get the sender banner below.
                if (!queued && this.activity instanceof LiveVideoBroadcastActivity) {
                    LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) this.activity;
                    LiveVideoLayoutManager liveVideoLayoutManager = broadcastActivity.screen.layoutManager;
                    if (id == null && broadcastActivity.screen.isBroadcaster()
                            || AppSession.instance.currentUser.getLastSeen().equals(id) && (liveVideoLayoutManager.isSelf(id) || liveVideoLayoutManager.isParticipant(id))) {
                        threads.put(queueKey, new Thread(new StreamTask(this, path, style, giftKey, queueKey)));
                    }
                }
            } else if (animatedImage) {
                threads.put(queueKey, new Thread(new StreamTask(this, giftKey, queueKey, path, style, 1)));
            } else if (AppUtils.isLottieFile(path)) {
                threads.put(queueKey, new Thread(new StreamTask(this, giftKey, queueKey, style, path, 2)));
            } else if (AppUtils.isGifFile(path)) {
                threads.put(queueKey, new Thread(new StreamRunnable(this, path, 0)));
            } else if (!path.contains("thumbsup") && !path.contains("nextmatch_gift") && !path.contains("wordgame_gift") && !path.contains("puzzle_gift")) {
                if (path.contains("_confetto")) {
                    threads.put(queueKey, new Thread(new StreamRunnable(this, path, 2)));
                } else if (path.contains("_omix")) {
                    threads.put(queueKey, new Thread(new StreamRunnable(this, path, 3)));
                } else {
                    threads.put(queueKey, new Thread(new StreamRunnable(this, path, 1)));
                }
            }
            // nextmatch_gift paths show the score bubble instead of the sender banner.
            if (path.contains("nextmatch_gift")) {
                showScoreAndGifts(member, token);
                return;
            }
            // token is passed on as the amount, and intent becomes gifId when numeric, else 1.
            showGiftSender(member, id, path, token, AppUtils.isNumeric(intent) ? Integer.parseInt(intent) : 1);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Adds a centred view from a layout to the root container, makes it invisible and posts an
     * AppTask with the view and container to run after layout; with useAltColors its text gets
     * another color.
     */
    public final void showCenterNotice() {
        BaseActivity baseActivity = this.activity;
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                RelativeLayout relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
                View viewFromLayout = baseActivity.getViewFromLayout(Integer.valueOf(2131558591), null, null);
                if (((LiveVideoBroadcastActivity) baseActivity).useAltColors) {
                    ((TextView) viewFromLayout.findViewById(2131362847)).setTextColor(baseActivity.getColor(2131100325));
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                viewFromLayout.setLayoutParams(params);
                ViewHelper.addViewQuietly(relativeLayout, viewFromLayout);
                viewFromLayout.setVisibility(View.INVISIBLE);
                viewFromLayout.post(new AppTask(this, 21, viewFromLayout, relativeLayout));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Stops and releases every player and empties the map; if one stop or release throws, the loop
     * ends there, the error is logged and the map is not cleared.
     */
    public final void stopSounds() {
        final HashMap hashMap = this.players;
        if (hashMap != null) {
            try {
                Iterator it = hashMap.values().iterator();
                while (it.hasNext()) {
                    SimpleExoPlayer simpleExoPlayer = (SimpleExoPlayer) it.next();
                    if (simpleExoPlayer != null) {
                        simpleExoPlayer.stop();
                        simpleExoPlayer.release();
                    }
                }
                hashMap.clear();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * fromHost is true with no sender id, when the sender is the host, or outside a broadcast. Only then
     * are the avatar, name and colour bubble shown.
     */
    public final void showGiftSender(Member member, Long userId, String giftFile, Integer amount, int gifId) {
        // Builds the sender banner, loads the gift image and continues in showGiftSenderView. The
        // gif branch calls showGiftSenderView directly after the load call; the Lottie and default
        // branches pass all the views to a listener object instead. Non-host banners hide the
        // avatar and name views.
        boolean fromHost;
        BaseActivity baseActivity = this.activity;
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) baseActivity;
                if (userId != null && !userId.equals(liveVideoBroadcastActivity.screen.room.getHostId())) {
                    fromHost = false;
                } else {
                    fromHost = true;
                }
            } else {
                fromHost = true;
            }
            Context mainActivity = (MainActivity) TaskHandler.getInstance().context;
            RelativeLayout relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
            RelativeLayout relativeLayout2 = (RelativeLayout) baseActivity.getLayoutInflater().inflate(2131558540, null);
            relativeLayout2.setVisibility(View.INVISIBLE);
            ImageView imageView = (ImageView) relativeLayout2.findViewById(2131362743);
            if (UiUtils.randomInRange(0, 1) == 0) {
                ((View) imageView.getParent()).setBackground(baseActivity.getDrawable(2131231442));
            } else {
                ((View) imageView.getParent()).setBackground(baseActivity.getDrawable(2131231443));
            }
            TextView textView = (TextView) relativeLayout2.findViewById(2131362750);
            if (fromHost) {
                // Host banners get a fixed height of 80 dp.
                relativeLayout2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp(80)));
                View findViewById = relativeLayout2.findViewById(2131362466);
                // getJoinedAt % 10 picks one index for all three color arrays, so 1234 uses index
                // 4.
                int i = (int) (member.getJoinedAt() % 10L);
                int color = mainActivity.getColor(bubbleColorsStart[i]);
                int color2 = mainActivity.getColor(bubbleColorsEnd[i]);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
                // Right-to-left gradient from the end color at alpha 200 to the start color at
                // alpha 250, outlined by a 2 dp stroke in the text color at alpha 200 and rounded
                // by 35 px.
                gradientDrawable.setColors(new int[]{ColorUtils.setAlphaComponent(color2, 200), ColorUtils.setAlphaComponent(color, 250)});
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                int color3 = mainActivity.getColor(bubbleTextColors[i]);
                gradientDrawable.setStroke(AppUtils.dp(2), ColorUtils.setAlphaComponent(color3, 200));
                gradientDrawable.setCornerRadius(35.0f);
                findViewById.setBackground(gradientDrawable);
                textView.setTextColor(color3);
                textView.setText(member.getName());
                // The avatar URL carries the member's updatedAt, points, joinedAt and city as
                // query values; showAvatarAt builds the same address.
                String url = UiUtils.getSessionToken() + "/image?fileId=" + member.getUpdatedAt() + "&avatarId=" + member.getPoints() + "&personId=" + member.getJoinedAt()
                        + "&sex=" + member.getCity() + "&smallImage=true&circle=true";
                // The tag is cleared before loading, so the image view carries no earlier tag into
                // the loader.
                imageView.setTag(null);
                ((app.storage.ImageLoader) MainActivity.appState.imageLoader).loadImage(url, imageView, "circle");
            } else {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
            GifImageView gifImageView = (GifImageView) relativeLayout2.findViewById(2131362434);
            ImageView imageView2 = (ImageView) relativeLayout2.findViewById(2131362427);
            TextView textView2 = (TextView) relativeLayout2.findViewById(2131362423);
            // This tag marks the layout as a gift sender; showGiftSenderView finds other senders
            // by it when choosing a free row.
            relativeLayout2.setTag(2131363649, "giftSender");
            if (AppUtils.isLottieFile(giftFile)) {
                LottieLoader.instance.loadImage(baseActivity, giftFile, new GiftLottieListener(gifId, this, imageView2, imageView, relativeLayout, relativeLayout2, textView2, member, amount, userId, gifImageView));
            } else if (AppUtils.isGifFile(giftFile)) {
                try {
                    GifImageLoader.getInstance();
                    GifImageLoader.loadImage(gifImageView, giftFile);
                    showGiftSenderView(relativeLayout, relativeLayout2, textView2, imageView2, gifImageView, imageView, member, userId, amount, gifId);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            } else {
                ImageLoader.getInstance().loadGif(giftFile, gifImageView, new ImageLoader(gifId, this, imageView2, imageView, relativeLayout, relativeLayout2, textView2, member, amount, userId, gifImageView), "loadAsBitmap");
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Places the sender layout and posts a ShowViewTask. For a non-host sender it looks up the
     * sender's seat view or video tile and, if found, puts the banner over it; otherwise, and for
     * every host gift, the banner is stacked around mid-screen. With seats enabled,
     * changeSeatVolume gets the sender and amount, or the host id for host gifts.
     */
    public final void showGiftSenderView(RelativeLayout relativeLayout, RelativeLayout relativeLayout2, TextView textView, ImageView imageView, GifImageView gifImageView, ImageView imageView2, Member member, Long userId, Integer amount, int gifId) {
        boolean fromHost;
        boolean seatsEnabled;
        BaseActivity baseActivity = this.activity;
        if (baseActivity instanceof LiveVideoBroadcastActivity) {
            LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) baseActivity;
            fromHost = userId == null || userId.equals(liveVideoBroadcastActivity.screen.room.getHostId());
            // Seats count only when enabled is set on the session.
            if (liveVideoBroadcastActivity.screen.getStreamSession() != null && ((BroadcastSeatManager) liveVideoBroadcastActivity.screen.getStreamSession()).enabled) {
                seatsEnabled = true;
            } else {
                seatsEnabled = false;
            }
        } else {
            fromHost = true;
            seatsEnabled = false;
        }
        Rect rect = null;
        if (!fromHost && (this.activity instanceof LiveVideoBroadcastActivity)) {
            final LiveVideoBroadcastActivity liveVideoBroadcastActivity2 = (LiveVideoBroadcastActivity) this.activity;
            View scoreView;
            if (seatsEnabled) {
                scoreView = ((BroadcastSeatManager) liveVideoBroadcastActivity2.screen.getStreamSession()).changeSeatVolume(userId, amount);
            } else {
                scoreView = liveVideoBroadcastActivity2.screen.layoutManager.findTileView(userId);
            }
            if (scoreView != null) {
                // rect starts at the score view's centre and extends by its measured width and
                // height; only top and bottom are read in this method, and the rect also goes to
                // ShowViewTask.
                rect = new Rect();
                Point viewCenter = AppUtils.viewCenter(scoreView);
                int centerX = viewCenter.x;
                rect.left = centerX;
                rect.top = viewCenter.y;
                rect.right = scoreView.getMeasuredWidth() + centerX;
                rect.bottom = scoreView.getMeasuredHeight() + viewCenter.y;
            }
        } else if (fromHost && seatsEnabled) {
            if (this.activity instanceof LiveVideoBroadcastActivity) {
                LiveVideoBroadcastActivity liveVideoBroadcastActivity3 = (LiveVideoBroadcastActivity) this.activity;
                StreamSession streamSession = liveVideoBroadcastActivity3.screen.getStreamSession();
                Long hostId = liveVideoBroadcastActivity3.screen.room.getHostId();
                ((BroadcastSeatManager) streamSession).changeSeatVolume(hostId, amount);
            }
        }
        ViewHelper.addViewAt(0, relativeLayout2, relativeLayout);
        if (rect == null) {
            // Holds the animator lock while searching, so two banners placed through here at the
            // same time cannot pick the same row.
            synchronized (this) {
                try {
                    // The longer screen side is used, so the start row is the same in both
                    // orientations. On a 1080 × 2280 screen with 65 dp = 195 px, the first try is
                    // 1140 - 195 = 945.
                    Point screenSize = AppUtils.screenSize(this.activity);
                    int longSide = screenSize.y;
                    int screenWidth = screenSize.x;
                    if (screenWidth > longSide) {
                        longSide = screenWidth;
                    }
                    int midY = longSide / 2;
                    int dpToPx = AppUtils.dpToPx(this.activity, 65);
                    relativeLayout2.setY(midY - dpToPx);
                    // move up until no other gift sender occupies the same row
                    int checked = 0;
                    // Each clash moves the new banner one 65 dp row above the clashing sender and
                    // resets the scan index so earlier senders are checked again against the new
                    // row.
                    for (int index = 0; index < relativeLayout.getChildCount(); index++) {
                        if ("giftSender".equals(relativeLayout.getChildAt(index).getTag(2131363649))) {
                            View childAt = (RelativeLayout) relativeLayout.getChildAt(index);
                            if (!childAt.equals(relativeLayout2) && relativeLayout2.getY() == childAt.getY()) {
                                relativeLayout2.setY(childAt.getY() - dpToPx);
                                index = 0;
                            }
                            // The scan stops after 101 gift-sender children have been checked, so
                            // it ends even if rows keep clashing.
                            if (++checked > 100) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
            }
        } else {
            int top = rect.top;
            // Over a known view the banner sits 80% of the way down the rect: top 500 and bottom
            // 700 give 500 + 160 = 660.
            relativeLayout2.setY(Math.round((rect.bottom - top) * 0.8f) + top);
        }
        textView.setText(String.valueOf(amount));
        // tryFinishCounter reads this same tag key and treats a missing value as an error, so it
        // is set to 0 before the ShowViewTask is posted.
        imageView.setTag(2131362427, Integer.valueOf(0));
        relativeLayout2.post(new ShowViewTask(this, rect, relativeLayout2, relativeLayout, imageView, gifImageView, imageView2, member, gifId, amount, fromHost));
    }

    /**
     * Floats a bold "+ n" text at a target view's x from a third of the screen height up to 30 dp
     * above the target's top over 1200 ms; MultiAnimatorListener receives the container and the
     * text. Nothing happens when the target view is absent.
     */
    public final void showPlusScore(int scoreToAdd) {
        BaseActivity baseActivity = this.activity;
        try {
            RelativeLayout relativeLayout2 = (RelativeLayout) baseActivity.findViewById(2131362422);
            View findViewById = baseActivity.findViewById(2131362315);
            if (findViewById != null) {
                int[] iArr = new int[2];
                findViewById.getLocationOnScreen(iArr);
                int x = iArr[0];
                int y = iArr[1];
                Point screenSize = AppUtils.screenSize(baseActivity);
                TextView textView = new TextView(baseActivity);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setShadowLayer(-2.0f, 1.0f, 1.0f, baseActivity.getResources().getColor(2131099784));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                textView.setText("+ ".concat(String.valueOf(scoreToAdd)));
                textView.setTextColor(baseActivity.getResources().getColor(2131100924));
                // The vertical gradient spans one line height, from the first color at the top to
                // the second at the bottom, and is clamped past that.
                Shader linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, textView.getLineHeight(), new int[]{baseActivity.getResources().getColor(2131100924), baseActivity.getResources().getColor(2131100923)}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
                textView.getPaint().setShader(linearGradient);
                textView.setVisibility(View.VISIBLE);
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                ViewHelper.addViewQuietly(relativeLayout2, textView);
                // Positions are set after adding, as x and y within the container rather than as
                // margins.
                textView.setY(screenSize.y / 3);
                textView.setX(x);
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(textView, "y", new float[]{y - AppUtils.dpToPx(baseActivity, 30)});
                ofFloat.setDuration(1200L);
                ofFloat.addListener(new MultiAnimatorListener(this, relativeLayout2, textView, 1));
                ofFloat.start();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Only runs in a broadcast activity with the score view present. The profile bubble is 45 dp
     * and its MediaResultHandler gets the container, both view locations and the score view. The
     * score text shows only for a positive gift; a null gift throws after the bubble has started
     * and is logged.
     */
    public final void showScoreAndGifts(Member member, Integer gift) {
        BaseActivity baseActivity = this.activity;
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                View findViewById = baseActivity.findViewById(2131364123);
                if (findViewById != null) {
                    View findViewById2 = baseActivity.findViewById(2131362090);
                    RelativeLayout relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
                    Point viewLocation = AppUtils.viewLocation(findViewById2);
                    Point viewLocation2 = AppUtils.viewLocation(findViewById);
                    int dpToPx = AppUtils.dpToPx(baseActivity, 45);
                    MediaResultHandler mediaResultHandler = new MediaResultHandler(this, relativeLayout, viewLocation2, findViewById, viewLocation, 1);
                    showProfileBubble(MatchCandidateController.buildProfileRecord(member), false, dpToPx, mediaResultHandler);
                    if (gift.intValue() > 0) {
                        showPlusScore(gift);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Adds a container at 90% of group's size, centred horizontally, and asks LottieLoader for
     * message.zip at that size and scale 1.2; the TaskCallback receives group and the container. A
     * group not yet laid out has size 0 and gives a 0 × 0 container.
     */
    public final void showMessageAnimation(ViewGroup group) {
        final BaseActivity baseActivity = this.activity;
        try {
            RelativeLayout relativeLayout = new RelativeLayout(baseActivity);
            int width = Math.round(group.getWidth() * 0.9f);
            int height = Math.round(group.getHeight() * 0.9f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayout.setLayoutParams(layoutParams);
            ViewHelper.addViewQuietly(group, relativeLayout);
            ViewConfig create = ViewConfig.create();
            create.activity = baseActivity;
            create.container = relativeLayout;
            create.tag = "message.zip";
            create.width = width;
            create.height = height;
            create.scale = 1.2f;
            create.callback = new TaskCallback(this, group, relativeLayout);
            create.rightMargin = 0;
            LottieLoader.instance.createAnimation(create);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Attaches view to the root container and posts an OverlayPostTask with all the arguments, so
     * positioning runs after layout.
     */
    public final void animateOverlay(View view, String text, View anchorView, View parentView, boolean pinned, boolean returning, TaskCallback callback) {
        try {
            RelativeLayout relativeLayout = (RelativeLayout) this.activity.findViewById(2131362422);
            // A pinned call with an anchor first removes every earlier anim-check view, then tags
            // this one so the next pinned call removes it in turn; its y is the parent's centre
            // plus the anchor's y, and a click handler is set.
            if (pinned && anchorView != null) {
                clearAnimatedChildren(relativeLayout);
                view.setTag(749873322, "anim-check");
                view.setY(AppUtils.viewCenter(parentView).y + anchorView.getY());
                view.setOnClickListener(new ClickHandler(this, 14, view, relativeLayout));
            }
            // A view already inside the root container is taken out first, since adding a child
            // that still has a parent throws IllegalStateException.
            if (view.getParent() != null) {
                relativeLayout.removeView(view);
            }
            ViewHelper.addViewQuietly(relativeLayout, view);
            view.post(new OverlayPostTask(this, pinned, anchorView, relativeLayout, view, parentView, text, returning, callback));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Shows "+score" starting centred on a target view and moving to centre on point;
     * RewardBuildCallback gets all inputs, including total, for the step after the move.
     */
    public final void showWordScore(View view, TextView textView, int score, int total, Point point, AnswerCallback answerCallback) {
        BaseActivity baseActivity = this.activity;
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                RelativeLayout relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
                View scoreView = baseActivity.getLayoutInflater().inflate(2131558630, null);
                scoreView.setTag(2131558634, "wordgame");
                TextView scoreText = (TextView) scoreView.findViewById(2131363080);
                scoreText.setText("+" + String.valueOf(score));
                ViewHelper.addViewAt(0, scoreView, relativeLayout);
                // measure(0, 0) measures with unspecified limits, so the text's natural width is
                // known before layout and can centre both points.
                scoreText.measure(0, 0);
                View targetView = baseActivity.findViewById(2131362315);
                Point targetLocation = AppUtils.viewLocation(targetView);
                Point start = new Point();
                // A target at x 100 and 200 px wide with text 60 px wide gives start.x = 100 + 100
                // - 30 = 170; end.x is point.x - 30.
                start.x = targetLocation.x + targetView.getMeasuredWidth() / 2 - scoreText.getMeasuredWidth() / 2;
                start.y = targetLocation.y;
                Point end = new Point();
                end.x = point.x - scoreText.getMeasuredWidth() / 2;
                end.y = point.y;
                moveTo(scoreView, start, end, new RewardBuildCallback(this, answerCallback, view, textView, score, relativeLayout, start, end, total), null, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Shows a drawable, plus contentLayout when given, in an invisible container added to the
     * root, then posts a ViewAnimationTask with loadCallback to run after layout.
     */
    public final void showWordGameImage(LinearLayout anchorLayout, int drawableId, LinearLayout contentLayout, LoadCallback loadCallback) {
        BaseActivity baseActivity = this.activity;
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                RelativeLayout relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
                RelativeLayout container = new RelativeLayout(baseActivity);
                container.setTag(2131558634, "wordgame");
                ImageView imageView = new ImageView(baseActivity);
                ViewHelper.addViewQuietly(container, imageView);
                if (contentLayout != null) {
                    ViewHelper.addViewQuietly(container, contentLayout);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int round = Math.round(AppUtils.screenSize(baseActivity).x * 0.3F);
                imageView.setImageDrawable(baseActivity.getDrawable(drawableId));
                // Every drawable except one gets a square of 30% of the screen width.
                if (drawableId != 2131231553) {
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(round, round));
                }
                // Without content, margins centre the square: on a 1080 × 2000 screen it is 324,
                // so left is 540 - 162 = 378 and top 1000 - 162 = 838. An anchor bottom at 900
                // lies below 838, so top becomes 900. With content, or no image params, the
                // container is centred by rules.
                if (contentLayout == null && imageView.getLayoutParams() != null) {
                    Point screenSize = AppUtils.screenSize(baseActivity);
                    params.leftMargin = screenSize.x / 2 - round / 2;
                    params.topMargin = screenSize.y / 2 - round / 2;
                    // keep the image below the anchor layout
                    int[] location = new int[2];
                    anchorLayout.getLocationOnScreen(location);
                    int anchorBottom = location[1] + anchorLayout.getMeasuredHeight();
                    if (anchorBottom > screenSize.y / 2 - round / 2) {
                        params.topMargin = anchorBottom;
                    }
                } else {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }
                container.setLayoutParams(params);
                ViewHelper.addViewQuietly(relativeLayout, container);
                container.setVisibility(View.INVISIBLE);
                container.post(new ViewAnimationTask(this, container, relativeLayout, contentLayout, loadCallback, 3));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds a hidden, unattached 50 dp avatar and hands the container, view, point and callback
     * to GameHandler before the image load starts. Only inside a broadcast activity.
     */
    public final void showAvatarAt(Member member, Point point, LoadCallback avatarCallback) {
        BaseActivity baseActivity = this.activity;
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                RelativeLayout relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
                ImageViewObserver imageViewObserver = new ImageViewObserver(baseActivity);
                imageViewObserver.setTag(2131558634, "wordgame");
                imageViewObserver.setVisibility(View.GONE);
                int size = AppUtils.dpToPx(baseActivity, 50);
                imageViewObserver.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                String url = UiUtils.getSessionToken() + "/image?fileId=" + member.getUpdatedAt() + "&avatarId=" + member.getPoints() + "&personId=" + member.getJoinedAt()
                        + "&sex=" + member.getCity() + "&smallImage=true&circle=true";
                imageViewObserver.setImageChangeListener(new GameHandler(this, relativeLayout, imageViewObserver, point, avatarCallback, 6));
                ((app.storage.ImageLoader) MainActivity.appState.imageLoader).loadImage(url, imageViewObserver, "circle");
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Places a 50 dp square 35 dp left of view's x and centred on view's y, fills it with
     * number1.zip with caching on and ready false, keeps the createAnimation result as the
     * container's tag and stores the container as wordGameManager.overlayLayout. There is no try
     * here, so errors reach the caller.
     */
    public final void attachNumberAnimation(WordGameManager wordGameManager, View view) {
        BaseActivity baseActivity = this.activity;
        int size = AppUtils.dpToPx(baseActivity, 50);
        RelativeLayout relativeLayout = new RelativeLayout(baseActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        RelativeLayout parent = (RelativeLayout) baseActivity.findViewById(2131362422);
        relativeLayout.setTag(2131558634, "wordgame");
        ViewHelper.addViewQuietly(parent, relativeLayout);
        Point viewLocation = AppUtils.viewLocation(view);
        // With view at x 400, y 900, 35 dp = 105 px and 50 dp = 150 px, the margins are 295 and
        // 825.
        params.leftMargin = viewLocation.x - AppUtils.dpToPx(baseActivity, 35);
        params.topMargin = viewLocation.y - size / 2;
        relativeLayout.setLayoutParams(params);
        relativeLayout.setVisibility(View.VISIBLE);
        ViewConfig create = ViewConfig.create();
        create.activity = baseActivity;
        create.container = relativeLayout;
        create.tag = "number1.zip";
        create.width = size;
        create.height = size;
        create.scale = 1.0f;
        create.ready = false;
        create.cacheEnabled = true;
        create.rightMargin = 0;
        relativeLayout.setTag(LottieLoader.instance.createAnimation(create));
        wordGameManager.overlayLayout = relativeLayout;
    }

    /**
     * Outside a broadcast activity nothing is shown. The holiday clip takes the full width and 70%
     * of the height at scale 2.5; active then adds puzzle.zip, otherwise wordgame.zip.
     */
    public final void showHolidayBanner(boolean active) {
        BaseActivity baseActivity = this.activity;
        if (baseActivity instanceof LiveVideoBroadcastActivity) {
            RelativeLayout relativeLayout2 = (RelativeLayout) baseActivity.findViewById(2131362422);
            Point screenSize = AppUtils.screenSize(baseActivity);
            ViewConfig create = ViewConfig.create();
            create.activity = baseActivity;
            create.container = relativeLayout2;
            create.tag = "happy_holidays.zip";
            create.width = screenSize.x;
            create.height = (int) Math.round(screenSize.y * 0.7d);
            create.scale = 2.5f;
            LottieLoader lottieLoader = LottieLoader.instance;
            lottieLoader.createAnimation(create);
            if (active) {
                // puzzle.zip is a square half the screen width, with a top margin of 30% of the
                // screen height: on 1080 × 2000, 540 × 540 at top 600.
                int round = (int) Math.round(screenSize.y * 0.3d);
                int round2 = (int) Math.round(screenSize.x * 0.5d);
                ViewConfig create2 = ViewConfig.create();
                create2.activity = baseActivity;
                create2.container = relativeLayout2;
                create2.tag = "puzzle.zip";
                create2.topMargin = round;
                create2.width = round2;
                create2.height = round2;
                create2.scale = 2.5f;
                lottieLoader.createAnimation(create2);
                return;
            }
            // wordgame.zip is a square 70% of the width with a top margin of 30% of the width, not
            // the height: on 1080 wide, 756 × 756 at top 324, with right margin 1 and scale 1.2.
            int round3 = (int) Math.round(screenSize.x * 0.3d);
            int round4 = (int) Math.round(screenSize.x * 0.7d);
            ViewConfig create3 = ViewConfig.create();
            create3.activity = baseActivity;
            create3.container = relativeLayout2;
            create3.tag = "wordgame.zip";
            create3.topMargin = round3;
            create3.width = round4;
            create3.height = round4;
            create3.rightMargin = 1;
            create3.scale = 1.2f;
            lottieLoader.createAnimation(create3);
        }
    }

    /**
     * Replaces any earlier similarity label with a new row of the word and a percentage, then
     * posts a SlideInTask that gets the row, toY, toX, the percent text, counterLocation,
     * maxTextWidth, the percent view and ic.
     */
    public final void showSimilarityLabel(final PuzzleGame puzzleGame, String active, SpannableString spannableString, int percent, int toX, int toY, int maxTextWidth, int[] counterLocation, ImageCallback ic) {
        BaseActivity baseActivity = this.activity;
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                ViewGroup relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
                int index = 0;
                // Old labels are found by their similarity tag; removal is only posted, so indexes
                // stay valid during the loop, and an error while scanning ends the scan but not
                // the new label.
                while (true) {
                    try {
                        if (index >= relativeLayout.getChildCount()) {
                            break;
                        }
                        View childAt = relativeLayout.getChildAt(index);
                        if ("similarity".equals(childAt.getTag(2131558624))) {
                            removeViewSafely(relativeLayout, childAt, null);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, false);
                        break;
                    }
                    index++;
                }
                LinearLayout linearLayout = new LinearLayout(baseActivity);
                ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setTag(2131558634, "wordgame");
                linearLayout.setTag(2131558624, "similarity");
                TextView wordView = new TextView(baseActivity);
                // In an active puzzle the word is blank and percent is recomputed from active,
                // overriding the argument.
                if (puzzleGame.active) {
                    wordView.setText((CharSequence) null);
                    percent = PuzzleGame.percentCorrect(active);
                } else {
                    wordView.setText(spannableString);
                }
                linearLayout.setLayoutParams(layoutParams);
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                wordView.setTypeface(null, Typeface.BOLD);
                wordView.setSingleLine(true);
                final TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.MARQUEE;
                wordView.setEllipsize(truncateAt);
                // The word may use maxTextWidth less 50 dp before the marquee ellipsis applies.
                wordView.setMaxWidth(maxTextWidth - AppUtils.dpToPx(baseActivity, 50));
                wordView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                String string;
                // A negative percent shows a fixed string instead of a number; otherwise "%" goes
                // before the number, so 75 becomes " %75" once the leading space is added.
                if (percent < 0) {
                    string = AppUtils.getString(2131951950);
                } else {
                    string = "%".concat(String.valueOf(percent));
                }
                String concat = " ".concat(String.valueOf(string));
                TextView percentView = new TextView(baseActivity);
                percentView.setTextColor(baseActivity.getResources().getColor(2131099735));
                // A plain non-negative number appears as is; an active puzzle or a negative
                // percent wraps the text in a formatted string.
                if (!puzzleGame.active && percent >= 0) {
                    percentView.setText(concat);
                } else {
                    percentView.setText(AppUtils.getString(2131952243, concat));
                }
                percentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                percentView.setTypeface(null, Typeface.BOLD);
                percentView.setSingleLine(true);
                percentView.setEllipsize(truncateAt);
                percentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The word is added only for a non-negative percent, so a negative result shows
                // the percent view alone.
                if (percent >= 0) {
                    ViewHelper.addViewQuietly(linearLayout, wordView);
                }
                ViewHelper.addViewQuietly(linearLayout, percentView);
                linearLayout.setVisibility(View.INVISIBLE);
                ViewHelper.addViewQuietly(relativeLayout, linearLayout);
                linearLayout.post(new SlideInTask(this, linearLayout, toY, toX, concat, counterLocation, maxTextWidth, percentView, ic));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Shows word in large bold text, placed by margins from letterSizes and totalWidth, then posts
     * a ViewAnimationTask with point and callback. letterSizes needs at least two entries.
     */
    public final void showWordText(Point point, String word, int[] letterSizes, int totalWidth, CallbackRouter callback) {
        BaseActivity baseActivity = this.activity;
        try {
            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                RelativeLayout relativeLayout = (RelativeLayout) baseActivity.findViewById(2131362422);
                TextView textView = new TextView(baseActivity);
                textView.setTextColor(baseActivity.getResources().getColor(2131099735));
                textView.setText(word.trim());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0f);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTag(2131558634, "wordgame");
                // Auto-size shrinks the text from 50 sp down to 16 sp in 1 sp steps to fit; the
                // last argument 2 is TypedValue.COMPLEX_UNIT_SP.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 16, 50, 1, 2);
                AppUtils.screenSize(baseActivity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // letterSizes 100 and 400 with totalWidth 600 give a left margin of 100 + 300 =
                // 400 and a top margin of 400.
                layoutParams.leftMargin = letterSizes[0] + totalWidth / 2;
                layoutParams.topMargin = letterSizes[1];
                textView.setLayoutParams(layoutParams);
                ViewHelper.addViewAt(0, textView, relativeLayout);
                textView.post(new ViewAnimationTask(this, point, textView, relativeLayout, callback, 2));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds a square container of size px holding a centre-cropped image of the same size, tagged
     * streamer or joiner, and registers a ReactionOverlay with loadCallback before the image load
     * starts; the container is not attached here.
     */
    public final void showProfileBubble(LiveRoom room, boolean streamer, int size, LoadCallback loadCallback) {
        BaseActivity baseActivity = this.activity;
        RelativeLayout relativeLayout = new RelativeLayout(baseActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(size, size);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageViewObserver imageViewObserver = new ImageViewObserver(baseActivity);
        relativeLayout.setLayoutParams(params);
        imageViewObserver.setLayoutParams(imageParams);
        ViewHelper.addViewQuietly(relativeLayout, imageViewObserver);
        relativeLayout.setTag(streamer ? "streamer" : "joiner");
        imageViewObserver.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewObserver.setImageChangeListener(new ReactionOverlay(this, loadCallback, imageViewObserver, relativeLayout, 6));
        ((app.storage.ImageLoader) MainActivity.controller.imageLoader).loadImage(room.getProfile(), "smallImage=true", imageViewObserver, "loadAsBitmap");
    }
}
