/*
 * Draws and updates a two-sided battle overlay on the broadcast activity. battleView holds the
 * score layout, screenSize drives every pixel position, and helper supplies avatar loading, the
 * gift animator and battle visibility. updateScores is the main refresh path: it fills each side's
 * sender avatars, diamond scores and round text, animates the texts, then resizes the score bars
 * by diamond share. Intro effects run through loadAvatars, the prepare and active SVGA animations
 * and the VS gif, while showResultEmoji and showPointsGain add overlays on top. removeBattleView
 * detaches the overlay and clears the VS gif; several methods report exceptions to CrashReporter
 * instead of throwing.
 */
package R;

import android.util.TypedValue;
import android.view.Gravity;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.ImageLoader;
import app.capture.LiveGiftAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DelayedViewAction;
import app.deviceinfo.OverlayHolder;
import app.deviceinfo.ViewHelper;
import app.gifts.GifImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import app.util2.StringMathUtils;
import com.airbnb.lottie.LottieAnimationView;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ViewAnimatorBuilder;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import payment.ui.NoOpCallback;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.GifImageView;

public final class BattleOverlay {
    public LiveVideoBroadcastActivity activity;
    /**
     * Source of the left-hand player's Order, read through getCategory in loadAvatars.
     */
    public LiveRoom battle;
    /**
     * May be null; updateTimer and showResultEmoji return early then, and removeBattleView
     * recovers it by its "battle-view" tag.
     */
    public ViewGroup battleView;
    public LiveBroadcastScreen helper;
    /**
     * Screen size in pixels, used as the full-screen rect for the SVGA animations and to place and
     * size the flying avatars.
     */
    public Point screenSize;

    /**
     * Starts the in animation on view. The in animation's listener is built around the out
     * animation, and the out animation's listener carries callback, so the two are chained with
     * callback attached to the second. Any failure is reported rather than thrown.
     */
    public final void animateText(TextView view, int value, NoOpCallback callback) {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            Animation inAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_in);
            Animation outAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_out);
            // Only positive values are stored as a tag on the view. updateScores always passes 1;
            // zero or a negative value leaves any earlier tag in place.
            if (value > 0) {
                view.setTag(2130772047, Integer.valueOf(value));
            }
            AnimationCallback outListener = new AnimationCallback(view, outAnim);
            AnimationCallback inListener = new AnimationCallback(view, inAnim, callback);
            inAnim.setAnimationListener(outListener);
            outAnim.setAnimationListener(inListener);
            view.startAnimation(inAnim);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds a horizontal row holding "+ N" text and a 30dp coin, adds it hidden to battleView,
     * and hands it to OverlayHolder. Zero or negative points show nothing.
     */
    public final void showPointsGain(int points, boolean animate) {
        LiveVideoBroadcastActivity activity = this.activity;
        if (points <= 0) {
            return;
        }
        try {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);

            ImageView coin = new ImageView(activity);
            int coinSize = AppUtils.dpToPx(activity, 30);
            LinearLayout.LayoutParams coinParams = new LinearLayout.LayoutParams(coinSize, coinSize);
            coin.setLayoutParams(coinParams);
            coin.setImageDrawable(activity.getDrawable(R.drawable.coin_circle));

            TextView text = new TextView(activity);
            text.setTypeface(null, Typeface.BOLD);
            text.setShadowLayer(-2.0f, 1.0f, 1.0f, activity.getResources().getColor(R.color.grey_8));
            text.setTextSize(20.0f);
            text.setText("+ " + String.valueOf(points));
            text.setTextColor(activity.getResources().getColor(R.color.white));

            // Vertical gradient from yellow_7 at the top to yellow_6 one line height lower; CLAMP
            // repeats the edge colours past that span. Set as the paint shader, it fills the
            // glyphs in place of the plain white text colour.
            LinearGradient gradient = new LinearGradient(
                    0.0f,
                    0.0f,
                    0.0f,
                    text.getLineHeight(),
                    new int[]{
                            activity.getResources().getColor(R.color.yellow_7),
                            activity.getResources().getColor(R.color.yellow_6)
                    },
                    new float[]{0.0f, 1.0f},
                    Shader.TileMode.CLAMP
            );
            text.getPaint().setShader(gradient);
            text.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

            ((LinearLayout.LayoutParams) coin.getLayoutParams()).leftMargin =
                    AppUtils.dpToPx(activity, 5);
            ((LinearLayout.LayoutParams) coin.getLayoutParams()).gravity = Gravity.CENTER;
            ((LinearLayout.LayoutParams) text.getLayoutParams()).gravity = Gravity.CENTER;

            // The text is added before the coin, so the coin sits to its right with a 5dp left
            // margin.
            ViewHelper.addViewQuietly(row, text);
            ViewHelper.addViewQuietly(row, coin);
            row.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
            // The row starts invisible and is attached before the post. When OverlayHolder runs on
            // a later UI pass, the row is already inside battleView.
            row.setVisibility(View.INVISIBLE);
            ViewHelper.addViewQuietly(this.battleView, row);
            row.post(new OverlayHolder(this, row, animate));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Removes any earlier view tagged "vs-aniamate-gif" in root_layout, then gives a new 40dp
     * GifImageView with that same tag to the loader. A TaskHandler holding the container goes
     * along with it, and stopVsAnimation later finds the gif by this tag.
     */
    public final void showVsAnimation() {
        AppCompatActivity activity = (AppCompatActivity) this.activity;
        View root = activity.findViewById(R.id.root_layout);
        ViewGroup container = (ViewGroup) root;
        stopVsAnimation(container);

        GifImageView gif = new GifImageView(activity);
        gif.setTag("vs-aniamate-gif");

        int size = AppUtils.dpToPx(activity, 40);
        gif.setLayoutParams(new ViewGroup.LayoutParams(size, size));

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.getClass();
        String assetUrl = ImageLoader.assetUrl("battle/battle_vs_animate.gif");
        imageLoader.loadGif(assetUrl, gif, new TaskHandler(this, 6, container, gif));
    }

    /**
     * Refreshes the whole score strip from one TimerState. A null state is ignored, and a failure
     * while finding or filling views is reported rather than thrown.
     */
    public final void updateScores(TimerState state) {
        if (state == null) {
            return;
        }
        try {
            bindPlayerAvatars(state, state.selfSenders, true);
            bindPlayerAvatars(state, state.guestSenders, false);

            TextView leftScore = this.battleView.findViewById(R.id.left_score);
            TextView rightScore = this.battleView.findViewById(R.id.right_score);
            leftScore.setText(String.valueOf(state.selfDiamonds));
            rightScore.setText(String.valueOf(state.guestDiamonds));
            animateText(leftScore, 1, null);
            animateText(rightScore, 1, null);

            TextView roundText = this.battleView.findViewById(R.id.round_text);
            // Shows current over total rounds; for example, round 2 of 3 displays "2/3".
            roundText.setText(state.currentRound + "/" + state.totalRounds);
            animateText(roundText, 1, null);
            animateScoreBars(state);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * If the field is null, the overlay is found inside cohost_viewgroup by its "battle-view" tag.
     * The field is not cleared after the view is removed.
     */
    public final void removeBattleView() {
        View root = this.activity.findViewById(R.id.cohost_viewgroup);
        RelativeLayout rootLayout = (RelativeLayout) root;

        if (this.battleView == null) {
            this.battleView =
                    (ViewGroup) rootLayout.findViewWithTag("battle-view");
        }

        ViewGroup battleView = this.battleView;
        if (battleView != null) {
            rootLayout.removeView(battleView);
        }

        this.helper.setBattleVisible(false);
        // A null container makes stopVsAnimation fall back to root_layout.
        stopVsAnimation(null);
    }

    /**
     * Removes the tagged VS gif through removeViewSafely; findViewWithTag returns only the first
     * match. The getClass call throws if helper.giftAnimator is null.
     */
    public final void stopVsAnimation(ViewGroup container) {
        if (container == null) {
            AppCompatActivity activity = (AppCompatActivity) this.activity;
            View root = activity.findViewById(R.id.root_layout);
            container = (ViewGroup) root;
        }

        View gifView = container.findViewWithTag("vs-aniamate-gif");
        if (gifView != null) {
            this.helper.giftAnimator.getClass();
            LiveGiftAnimator.removeViewSafely(container, gifView, null);
        }
    }

    /**
     * Clears any VS gif, then creates two icons: the left for the battle's Order from getCategory,
     * the right for currentPlayer. Both loads go to one shared ImageLoadCallbackImpl, which also
     * holds both icons, both Orders and the root container.
     */
    public final void loadAvatars(Order currentPlayer) {
        AppCompatActivity activity = (AppCompatActivity) this.activity;
        View root = activity.findViewById(R.id.root_layout);
        ViewGroup container = (ViewGroup) root;
        stopVsAnimation(container);

        ImageView leftIcon = new ImageView(activity);
        ImageView rightIcon = new ImageView(activity);

        Order leftPlayer = this.battle.getCategory();
        leftIcon.setTag(leftPlayer);
        rightIcon.setTag(currentPlayer);

        ImageLoadCallbackImpl callback =
                new ImageLoadCallbackImpl(this, leftIcon, leftPlayer, rightIcon, currentPlayer, container);

        ImageLoader leftLoader = ImageLoader.getInstance();
        // The Order is read back from the icon's tag, so each URL is built from the same Order its
        // icon carries.
        Order leftTag = (Order) leftIcon.getTag();
        String[] leftTransforms = {"circle"};
        leftLoader.getClass();
        // Both URLs ask for a small, circle-cropped image, and each load also passes the "circle"
        // transform.
        String leftUrl = ImageLoader.buildUrl(leftTag, "smallImage=true&circle=true");
        leftLoader.loadWithTransform(leftUrl, callback, leftTransforms);

        ImageLoader rightLoader = ImageLoader.getInstance();
        Order rightTag = (Order) rightIcon.getTag();
        String[] rightTransforms = {"circle"};
        rightLoader.getClass();
        String rightUrl = ImageLoader.buildUrl(rightTag, "smallImage=true&circle=true");
        rightLoader.loadWithTransform(rightUrl, callback, rightTransforms);
    }

    /**
     * Plays battle/battle_prepare.svga over root_layout inside a rect from (0,0) to the screen
     * size, with a MultiModeCallback in mode 0.
     */
    public final void showPrepareAnimation()
            throws MalformedURLException, NoSuchAlgorithmException, GifIOException {
        AppCompatActivity activity = (AppCompatActivity) this.activity;
        View root = activity.findViewById(R.id.root_layout);
        ViewGroup container = (ViewGroup) root;

        Rect rect = new Rect();
        rect.right = this.screenSize.x;
        rect.bottom = this.screenSize.y;

        MultiModeCallback dialogCallback =
                new MultiModeCallback(this, container, 0);

        GifImageLoader.getInstance().display(
                container,
                "battle/battle_prepare.svga",
                rect,
                1,
                null,
                dialogCallback,
                null
        );
    }

    /**
     * Places both avatars off screen, then plays battle/battle_active.svga. FlyAnimationCallback
     * gets each icon's start and end point, and ResultListener gets the container and both icons.
     */
    public final void showActiveAnimation(ViewGroup container, ImageView leftIcon, ImageView rightIcon)
            throws MalformedURLException, NoSuchAlgorithmException, GifIOException {
        // The icon side is screen width / 7.5; for example, a 1080 px wide screen gives 144 px.
        int iconSize = (int) Math.round(((double) this.screenSize.x) / 7.5d);

        // both icons share the same layout params instance
        RelativeLayout.LayoutParams iconParams =
                new RelativeLayout.LayoutParams(iconSize, iconSize);
        leftIcon.setLayoutParams(iconParams);
        rightIcon.setLayoutParams(iconParams);

        // Start points lie one icon width beyond the left and right edges. On a 1080x1920 screen,
        // the left icon starts at (-144, 1012) and the right at (1224, 662).
        int startLeftX = -iconSize;
        int startLeftY = (int) Math.round(((double) this.screenSize.y) * 0.527d);
        int startRightX = this.screenSize.x + iconSize;
        int startRightY = (int) Math.round(((double) this.screenSize.y) * 0.345d);

        // End points are fractions of the screen. On a 1080x1920 screen, the left icon ends at
        // (103, 975) and the right at (797, 783).
        int endLeftX = (int) Math.round(((double) this.screenSize.x) * 0.095d);
        int endLeftY = (int) Math.round(((double) this.screenSize.y) * 0.508d);
        int endRightX = (int) Math.round(((double) this.screenSize.x) * 0.738d);
        int endRightY = (int) Math.round(((double) this.screenSize.y) * 0.408d);

        leftIcon.setX(startLeftX);
        leftIcon.setY(startLeftY);
        rightIcon.setX(startRightX);
        rightIcon.setY(startRightY);

        Rect rect = new Rect();
        rect.right = this.screenSize.x;
        rect.bottom = this.screenSize.y;

        ResultListener listener =
                new ResultListener(this, container, leftIcon, rightIcon, 0);

        FlyAnimationCallback flyCallback =
                new FlyAnimationCallback(
                        this,
                        container,
                        leftIcon,
                        rightIcon,
                        endLeftX,
                        endLeftY,
                        endRightX,
                        endRightY,
                        startLeftX,
                        startLeftY,
                        startRightX,
                        startRightY
                );

        GifImageLoader.getInstance().display(
                container,
                "battle/battle_active.svga",
                rect,
                1,
                flyCallback,
                listener,
                null
        );
    }

    /**
     * Adds a result title and a Lottie emoji to battleView, plus a text animation for winners
     * only. Nothing happens while battleView is null. Every size comes from battleView's last
     * measured size.
     */
    public final void showResultEmoji(boolean animate, boolean isWinner) {
        if (this.battleView == null) {
            return;
        }

        // When animate is true, everything goes in the left half (startX 0). Otherwise it shifts
        // by half the measured width into the right half.
        int startX;
        if (animate) {
            startX = 0;
        } else {
            startX = this.battleView.getMeasuredWidth() / 2;
        }

        String emojiName = isWinner ? "laughemoji.zip" : "cryemoji2.zip";
        String textAsset = isWinner ? "highscore.zip" : "failed.zip";

        // The emoji is a third of the width wide and half the height tall. The winner text spans
        // half the width and the full height.
        int textureSize = this.battleView.getMeasuredWidth() / 3;
        int emojiSize = this.battleView.getMeasuredHeight() / 2;
        int textWidth = this.battleView.getMeasuredWidth() / 2;
        int textHeight = this.battleView.getMeasuredHeight();

        int titleRes = isWinner ? R.string.result_emoji_win : R.string.result_emoji_lose;

        TextView title = new TextView(this.activity);
        title.setText(AppUtils.getString(titleRes));
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        title.setTextColor(
                this.activity.getResources().getColor(R.color.grey_1)
        );
        ViewHelper.addViewQuietly(this.battleView, title);
        title.post(new DelayedViewAction(this, emojiSize, title, startX));

        ViewConfig config = ViewConfig.create();
        config.activity = this.activity;
        config.container = this.battleView;
        config.tag = emojiName;
        // Centres the emoji in its half. With width 900 and height 300 the emoji is 300x150, the
        // left margin is (450-300)/2 = 75 plus startX (75 or 525), and the top margin is
        // (300-150)/2 = 75.
        config.leftMargin =
                (((this.battleView.getMeasuredWidth() / 2) - textureSize) / 2) + startX;
        config.topMargin = (this.battleView.getMeasuredHeight() - emojiSize) / 2;
        config.width = textureSize;
        config.height = emojiSize;
        config.ready = false;
        config.duration = 7000L;
        config.scale = 1.0f;
        config.rightMargin = 100;
        config.cacheEnabled = true;
        config.callback = new AnimatedPopupCallback(this, animate, startX, title);

        LottieLoader loader = LottieLoader.instance;
        LottieAnimationView animationView = loader.createAnimation(config);

        // The emoji view is stored on battleView under a side-specific key: title when animate is
        // true, res_group otherwise, keeping one per side.
        int tagKey = animate ? R.id.title : R.id.res_group;
        this.battleView.setTag(tagKey, animationView);

        // Losers only get the emoji. The winner text sits at startX with no top margin and uses a
        // NoOpCallback.
        if (isWinner) {
            ViewConfig textConfig = ViewConfig.create();
            textConfig.activity = this.activity;
            textConfig.container = this.battleView;
            textConfig.tag = textAsset;
            textConfig.leftMargin = startX;
            textConfig.topMargin = 0;
            textConfig.width = textWidth;
            textConfig.height = textHeight;
            textConfig.ready = false;
            textConfig.duration = 7000L;
            textConfig.scale = 1.0f;
            textConfig.rightMargin = 10;
            textConfig.callback = new NoOpCallback(2);
            loader.createAnimation(textConfig);
        }
    }

    /**
     * Shows sender avatars for one side in three slots, hiding all three first so slots without a
     * player stay hidden. A null state or list returns before any slot is touched.
     */
    public final void bindPlayerAvatars(TimerState state, ArrayList players, boolean leftSide) {
        if (state == null || players == null) {
            return;
        }

        ArrayList usedPlayers = new ArrayList();

        int firstSlot = leftSide ? R.id.ind_1_left : R.id.ind_1_right;
        int secondSlot = leftSide ? R.id.ind_2_left : R.id.ind_2_right;
        int thirdSlot = leftSide ? R.id.ind_3_left : R.id.ind_3_right;

        ((ImageView) this.battleView.findViewById(firstSlot)).setVisibility(View.GONE);
        ((ImageView) this.battleView.findViewById(secondSlot)).setVisibility(View.GONE);
        ((ImageView) this.battleView.findViewById(thirdSlot)).setVisibility(View.GONE);

        int slotIndex = 0;
        Iterator iterator = players.iterator();
        while (iterator.hasNext()) {
            Member player = (Member) iterator.next();

            // skip players that were already shown
            if (usedPlayers.size() > 0) {
                boolean alreadyUsed = false;
                Iterator usedIterator = usedPlayers.iterator();
                while (usedIterator.hasNext()) {
                    Member used = (Member) usedIterator.next();
                    // Two players count as duplicates when their getJoinedAt values are equal; the
                    // first keeps its slot.
                    if (used.getJoinedAt().equals(player.getJoinedAt())) {
                        alreadyUsed = true;
                        break;
                    }
                }
                if (alreadyUsed) {
                    continue;
                }
            }

            // past the third slot the last slot keeps being reused
            if (slotIndex == 0) {
                int id = leftSide ? R.id.ind_1_left : R.id.ind_1_right;
                // thirdSlot doubles as the current slot id. With four distinct players, for
                // example, the fourth avatar is loaded into ind_3 over the third.
                thirdSlot = id;
            } else if (slotIndex == 1) {
                int id = leftSide ? R.id.ind_2_left : R.id.ind_2_right;
                thirdSlot = id;
            } else if (slotIndex == 2) {
                int id = leftSide ? R.id.ind_3_left : R.id.ind_3_right;
                thirdSlot = id;
            }

            ImageView avatarView = (ImageView) this.battleView.findViewById(thirdSlot);
            avatarView.setVisibility(View.VISIBLE);
            this.helper.getClass();
            LiveBroadcastScreen.loadAvatar(avatarView, player);

            slotIndex++;
            usedPlayers.add(player);
        }
    }

    /**
     * Sizes the left and right bars around the centre separator by each side's share of diamonds,
     * animating over 500 ms. A total of zero leaves the bars as they are.
     */
    public final void animateScoreBars(TimerState state) {
        ViewGroup leftBar = this.battleView.findViewById(R.id.lft_bar_layout);
        ViewGroup centerBar = this.battleView.findViewById(R.id.center_separator);
        ViewGroup rightBar = this.battleView.findViewById(R.id.rt_bar_layout);

        Point screen = this.screenSize;

        // A null state resets the layout: the centre becomes 40dp and the rest is split, with the
        // right bar taking any odd pixel. For example, a 120 px centre gives 480 and 480 on a 1080
        // px screen, and 480 and 481 on a 1081 px screen.
        if (state == null) {
            centerBar.getLayoutParams().width = AppUtils.dpToPx(this.activity, 40);
            int sideWidth = (screen.x - centerBar.getLayoutParams().width) / 2;
            leftBar.getLayoutParams().width = sideWidth;
            rightBar.getLayoutParams().width = screen.x - centerBar.getLayoutParams().width;
            rightBar.getLayoutParams().width -= leftBar.getLayoutParams().width;
            return;
        }

        // Uses the separator's current width, which only the null-state branch resets to 40dp.
        int sideWidth = (screen.x - centerBar.getLayoutParams().width) / 2;
        int total = state.selfDiamonds + state.guestDiamonds;

        if (total > 0) {
            // each bar keeps at least a fifth of the screen width
            int minBar = Math.round(((float) screen.x) * 0.2f);

            // Left gets its diamond share of both side widths and right takes the rest. With 1080
            // px, a 120 px centre and 10 vs 90 diamonds, left is round(960*10/100) = 96 and right
            // 864; the 216 px minimum then lifts left to 216 and right to 744.
            int leftWidth = Math.round((((float) (sideWidth * 2)) * state.selfDiamonds) / total);
            int rightWidth = screen.x - centerBar.getLayoutParams().width;
            rightWidth -= leftWidth;

            if (leftWidth < minBar) {
                leftWidth = minBar;
                rightWidth = (screen.x - centerBar.getLayoutParams().width) - minBar;
            }

            // Runs after the left clamp. If the space beside the separator is under two minimums,
            // right keeps minBar and left gets the remainder.
            if (rightWidth < minBar) {
                leftWidth = (screen.x - centerBar.getLayoutParams().width) - minBar;
                rightWidth = minBar;
            }

            ViewAnimatorBuilder leftAnim = new ViewAnimatorBuilder(leftBar);
            leftAnim.setWidth(leftWidth);
            leftAnim.setDuration(500L);
            leftAnim.start();

            ViewAnimatorBuilder rightAnim = new ViewAnimatorBuilder(rightBar);
            rightAnim.setWidth(rightWidth);
            rightAnim.setDuration(500L);
            rightAnim.start();
        }
    }

    /**
     * Shows totalSeconds as minutes and seconds; single-digit minutes go through appendInt with
     * "0". For example, 125 gives minutes 2 and seconds 5, so the ":0" branch is chosen. Does
     * nothing while battleView is null.
     */
    public final void updateTimer(int totalSeconds) {
        if (this.battleView == null) {
            return;
        }

        TextView timerText = this.battleView.findViewById(R.id.timer_text);

        int minutes = totalSeconds / 60;
        int seconds = totalSeconds - (minutes * 60);

        String minutesSlash;
        if (minutes < 10) {
            minutesSlash = StringMathUtils.appendInt(minutes, "0");
        } else {
            minutesSlash = String.valueOf(minutes);
        }

        String formatted;
        if (seconds < 10) {
            formatted = androidx.constraintlayout.motion.widget.a_2.r(minutesSlash, ":0", seconds);
        } else {
            formatted = androidx.constraintlayout.motion.widget.a_2.r(minutesSlash, ":", seconds);
        }

        timerText.setText(formatted);
    }
}
