/*
 * Runs a rain of sticker images over a container. scheduleStickers reads a comma-separated image
 * list for the group from settings, picks up to stickerCount distinct entries at random and posts
 * one DelayedStickerTask per pick, 200 ms apart. Each task calls addSticker, which builds an
 * ImageView, starts loading its image, places it at a random x and the start y, adds it to the
 * container and hands it to animate. animate combines a 5 s Bezier path with a scale pop and a
 * later fade.
 */
package app.particles;

import app.callback.CallbackRouter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.svg.AnimatorUpdateHandler;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.AnimationHelper;
import com.mobile.eris.custom.BezierEvaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public final class StickerRain {
    public final com.mobile.eris.activity.BaseActivity activity;
    public final CallbackRouter loader;
    public final RelativeLayout container;
    public final int screenWidth, screenHeight;
    public final String groupName;
    /**
     * Defaults to 30 and is replaced by the count argument when that is non-empty.
     */
    public int stickerCount = 30;
    public int spawnedCount = 0;
    public final int stickerSize;
    public final PointF startPoint, endPoint;

    public StickerRain(com.mobile.eris.activity.BaseActivity activity, RelativeLayout container, String groupName, String type,
                       String count, CallbackRouter loader) {
        this.activity = activity;
        this.container = container;
        this.loader = loader;
        this.groupName = groupName;
        if (!AppUtils.isEmpty(count)) {
            // A non-empty count must parse as an int, or parseInt throws.
            stickerCount = Integer.parseInt(count);
        }
        Point point = AppUtils.getScreenSize(activity);
        this.screenWidth = point.x;
        this.screenHeight = point.y;
        // 40 dp for group grp1 and 70 dp for every other group.
        this.stickerSize = AppUtils.dpToPx(activity, ("grp1").equals(this.groupName) ? 40 : 70);

        // bt or an empty type runs from the bottom to just above the top, and tb runs from the top
        // to just below the bottom. x is centred with integer division: width 1080 and size 210
        // give (1080 − 210)/2 = 435.
        if (("bt").equals(type) || AppUtils.isEmpty(type)) {
            startPoint = new PointF((screenWidth - stickerSize) / 2, screenHeight);
            endPoint = new PointF((screenWidth - stickerSize) / 2, 0 - stickerSize);
        } else if (("tb").equals(type)) {
            startPoint = new PointF((screenWidth - stickerSize) / 2, 0);
            endPoint = new PointF((screenWidth - stickerSize) / 2, screenHeight + stickerSize);
        } else {
            // For any other type both points are null; addSticker then throws when it reads
            // startPoint.y, its catch logs the error, and no sticker appears.
            startPoint = endPoint = null;
        }
    }

    public static void addSticker(app.particles.StickerRain rain, String url) {
        try {
            ImageView imgSticker = new ImageView(rain.activity);
            ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(rain.stickerSize, rain.stickerSize);
            imgSticker.setLayoutParams(imgParams);
            ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).services.imageManager).loadImage(url, imgSticker, "loadAsBitmap");
            // Set a random X position
            imgSticker.setX(new Random().nextInt(rain.screenWidth));
            // Set the starting Y position
            imgSticker.setY(rain.startPoint.y);
            ViewHelper.addViewQuietly(rain.container, imgSticker);
            rain.animate(imgSticker);
        } catch (Exception e) {
            // Any failure, including a failed cast of the shared context to MainActivity, is
            // logged, and only that sticker is skipped.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Calculate a random position for the Bezier curve control points
     * We ensure the curve follows a generally downward path
     */
    public final PointF randomPosition(int what) {
        // x spans the full width. y falls in the top half for what 0 and in the bottom half
        // otherwise; a height of 2000 gives [0, 1000) or [1000, 2000).
        PointF point = new PointF();
        point.x = new Random().nextFloat() * screenWidth;
        switch (what) {
            case 0:
                // First control point - near top of screen
                point.y = new Random().nextFloat() * (screenHeight * 0.5f);
                break;
            default:
                // Second control point - in the middle/bottom half
                point.y = (screenHeight * 0.5f) + (screenHeight * 0.5f * new Random().nextFloat());
                break;
        }
        return point;
    }

    public final void scheduleStickers() {
        String bae = ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).services.settingsManager).getValue("STICKER_GROUP_ITEM_PREFIX_" + groupName);
        // When the setting is empty, nothing is scheduled.
        if (!AppUtils.isEmpty(bae)) {
            String[] gifs = bae.split(",");
            ArrayList<String> gifSet = new ArrayList<>();
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and its
            // items cannot be removed.
            gifSet.addAll(Arrays.asList(gifs));
            for (int i = 0; i < stickerCount; i++) {
                if (gifSet.isEmpty()) {
                    break;
                }
                // Pick a random sticker
                int index = new Random().nextInt(gifSet.size());
                if (index >= 0 && index < gifSet.size()) {
                    String item = gifSet.get(index);
                    String url = UiUtils.getSessionToken() + "/img" + item;
                    // Removing the picked value keeps it from being chosen again unless the
                    // setting lists it twice. The loop ends early once entries run out, so at most
                    // min(stickerCount, entries) stickers are posted.
                    gifSet.remove(item);

                    // Schedule with a delay to spread them out
                    if (activity instanceof LiveVideoBroadcastActivity) {
                        ((LiveVideoBroadcastActivity) activity).getHandler().postDelayed(new DelayedStickerTask(this, url, 0), i * 200);
                    } else {
                        // new Handler() binds to the calling thread's Looper. The i·200 delay
                        // spreads the posts, so the 30th sticker is posted at 5800 ms.
                        new Handler().postDelayed(new DelayedStickerTask(this, url, 1), i * 200);
                    }
                }
            }
        }
    }

    public final void animate(ImageView imgView) {
        AnimatorSet animSet = new AnimatorSet();

        // Fade out
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imgView, "alpha", 1f, 0.3f);
        fadeOut.setDuration(4000);

        // Pop up effect
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imgView, "scaleX", 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imgView, "scaleY", 0.2f, 1f);
        scaleX.setDuration(2000);
        scaleY.setDuration(2000);
        // Bezier falling animation
        PointF point1 = randomPosition(0);
        PointF point2 = randomPosition(1);
        BezierEvaluator evaluator = new BezierEvaluator(1);
        evaluator.point1 = point1;
        evaluator.point2 = point2;
        // Control points taken from the top and bottom halves of the screen bend the path between
        // startPoint and endPoint.
        ValueAnimator bezierAnim = ValueAnimator.ofObject(evaluator, startPoint, endPoint);
        bezierAnim.setDuration(5000);
        bezierAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        bezierAnim.addUpdateListener(new AnimatorUpdateHandler(imgView, 2));
        animSet.play(bezierAnim);

        // The Bezier path and both scales start together. The fade starts when the 2 s scale ends,
        // so it runs from 2 s to 6 s, past the end of the 5 s path.
        AnimatorSet.Builder builder = animSet.play(scaleX);
        builder.with(scaleY);
        builder.before(fadeOut);

        animSet.addListener(new AnimationHelper(this, imgView, 2));

        animSet.start();
    }
}
