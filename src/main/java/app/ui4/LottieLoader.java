/*
 * Creates and configures Lottie animation views, loads still images out of zipped Lottie files,
 * and keeps a shared list of looping animations so a new looping one cancels the earlier ones.
 * createAnimation and load both accept either an http address or a name resolved under the
 * "lottie/" asset folder. loadImage first tries to pull a bitmap straight out of a zip before
 * falling back to loading the composition. Errors are logged through CrashReporter rather than
 * thrown, so callers get null or nothing back on failure.
 */
package app.ui4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieTask;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.billing.MultiAnimatorListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.tiles.UiTaskRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A class that loads and displays Lottie animation/image files and apply settings to the parameter view.
 */
public final class LottieLoader {

    /**
     * Shared singleton. Its only state is the animations list, which createAnimation, load and
     * cancelAnimations all touch.
     */
    public static final LottieLoader instance = new LottieLoader();
    /**
     * Holds looping views. createAnimation and load clear it before adding, so after either call
     * it holds just the newest looping view.
     */
    public final ArrayList<LottieAnimationView> animations = new ArrayList<>();

    /**
     * Posts a UiTaskRunnable with code 26 to the UI thread, and does nothing when there is no
     * container or textureView is detached. Without an activity, it uses the view's own context if
     * that is a BaseActivity, and otherwise the tracked top activity.
     */
    public static void addViewOnUiThread(LottieLoader loader, BaseActivity activity, ViewGroup container, View textureView) {
        if (container == null || textureView.getParent() == null) {
            return;
        }
        if (activity == null) {
            if (textureView.getContext() instanceof BaseActivity) {
                activity = (BaseActivity) textureView.getContext();
            } else {
                activity = ActivityTracker.getTopActivity();
            }
        }
        activity.runOnUiThread(new UiTaskRunnable(textureView, 26, container, false));
    }

    public static Bitmap loadBitmapFromZip(BaseActivity activity, String zipFilePath) {
        Bitmap bitmap = null;
        ZipInputStream zis = null;
        try {
            if (zipFilePath.startsWith("http")) {
                String cacheDirPath = activity.getApplicationContext().getCacheDir().getAbsolutePath() + "/lottie_network_cache";
                String cacheFileName = "lottie_cache_" + zipFilePath.replaceAll("\\W+", "") + ".zip";
                File localFile = new File(cacheDirPath, cacheFileName);

                if (localFile.exists()) {
                    zis = new ZipInputStream(new FileInputStream(localFile));
                }
            } else {
                InputStream inputStream = null;
                try {
                    inputStream = activity.getAssets().open(zipFilePath);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                // Assets whose names do not end in .zip are closed unread, so a plain .json asset
                // yields null.
                if (inputStream != null && zipFilePath.endsWith(".zip")) {
                    zis = new ZipInputStream(inputStream);
                } else if (inputStream != null) {
                    inputStream.close();
                }
            }

            if (zis != null) {
                ZipEntry entry = zis.getNextEntry();
                while (entry != null) {
                    String entryName = entry.getName();
                    // Entries are matched by substring, so "a.png.bak" also counts. The first
                    // match is decoded and the loop stops, even if decoding returns null.
                    if (entryName.contains(".png") || entryName.contains(".webp") || entryName.contains(".jpg") || entryName.contains(".jpeg")) {
                        bitmap = BitmapFactory.decodeStream(zis);
                        break;
                    } else {
                        zis.closeEntry();
                        entry = zis.getNextEntry();
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        } finally {
            // The finally block closes the zip on every path, including after a decode failure.
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
        return bitmap;
    }

    /**
     * Builds a view from config, attaches it to config.container and starts loading the
     * composition. Missing width or height are written back into config as WRAP_CONTENT. If any
     * step throws it returns null, though the view may already be in the container by then.
     */
    public final LottieAnimationView
    createAnimation(ViewConfig config) {
        LottieAnimationView view = new LottieAnimationView(config.activity);
        try {
            view.setFailureListener(error -> CrashReporter.instance.logError(error, true));
            if (config.width == null) {
                config.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (config.height == null) {
                config.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            ViewGroup.MarginLayoutParams lp;

            boolean isLive = config.activity instanceof LiveVideoBroadcastActivity;
            if (config.container != null) {
                if (config.container instanceof RelativeLayout) {
                    lp = new RelativeLayout.LayoutParams(config.width, config.height);
                    // config.ready centres the view: on both axes in a RelativeLayout, or only
                    // horizontally inside LiveVideoBroadcastActivity.
                    if (config.ready) {
                        if (!isLive) {
                            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
                        } else {
                            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_HORIZONTAL);
                        }
                    }
                    view.setLayoutParams(lp);
                    // The margins go onto the same params object that was already set on the view.
                    if ("FA".equals(config.type)) {
                        ((RelativeLayout.LayoutParams) lp).setMargins(AppUtils.dpToPixels(config.activity, 10), 0, AppUtils.dpToPixels(config.activity, 10), 0);
                    }
                } else if (config.container instanceof LinearLayout) {
                    lp = new LinearLayout.LayoutParams(config.width, config.height);
                    if (config.ready) {
                        ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER_HORIZONTAL;
                    }
                    view.setLayoutParams(lp);
                }
            }

            if (config.container != null) {
                ViewHelper.addViewQuietly(config.container, view);
            }

            // config.rightMargin is passed as the repeat count. An INFINITE value first cancels
            // every tracked animation and then tracks this view instead.
            if (config.rightMargin != null) {
                if (config.rightMargin.equals(LottieDrawable.INFINITE)) {
                    cancelAnimations(null);
                    animations.add(view);
                }
                view.setRepeatCount(config.rightMargin);
            }

            if (config.scale != null) {
                view.setSpeed(config.scale);
            }

            if (config.duration != null) {
                // A plain Handler binds to the calling thread's looper, so outside the live
                // activity this must run on a looper thread. DelayedRunnable with code 1 runs
                // after config.duration milliseconds.
                Handler handler = (!isLive ? new Handler() : ((LiveVideoBroadcastActivity) config.activity).getHandler());
                handler.postDelayed(new DelayedRunnable(view, 1), config.duration.longValue());
            }

            view.addAnimatorListener(new MultiAnimatorListener(this, config, view, 3));

            LottieTask<LottieComposition> task;
            // As in load, an http tag loads from the network and anything else loads from the
            // "lottie/" assets.
            if (config.tag.startsWith("http")) {
                task = LottieCompositionFactory.fromUrl(config.activity, config.tag);
            } else {
                task = LottieCompositionFactory.fromAsset(config.activity, "lottie/" + config.tag);
            }

            // Sizing once the composition arrives is left to LottieSizeListener, which receives
            // the live flag, the config and the view.
            task.addListener(new LottieSizeListener(isLive, config, view));

            return view;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        return null;
    }

    /**
     * With null, every tracked view is cancelled and removed; otherwise only views equal to
     * animationView are. The iterator's remove keeps the loop valid while the list shrinks.
     */
    public final void cancelAnimations(LottieAnimationView animationView) {
        if (animations != null) {
            try {
                if (animations.size() > 0) {
                    Iterator<LottieAnimationView> iterator = animations.iterator();
                    while (iterator.hasNext()) {
                        LottieAnimationView preferredAnimationView = iterator.next();
                        if (animationView == null || animationView.equals(preferredAnimationView)) {
                            preferredAnimationView.cancelAnimation();
                            iterator.remove();
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Non-http names get the "lottie/" prefix once here, and the same path serves both the zip
     * attempt and the fallback. The fallback view is never attached to a layout; it only loads the
     * composition so CompositionBitmapListener can deliver a bitmap to callback.
     */
    public final void loadImage(BaseActivity activity, String url, LoadCallback callback) {
        if (!url.startsWith("http")) {
            url = "lottie/" + url;
        }

        Bitmap bitmap = LottieLoader.loadBitmapFromZip(activity, url);
        if (bitmap != null) {
            callback.onSuccesfull(bitmap);
            return;
        }

        LottieAnimationView lav = new LottieAnimationView(activity);
        lav.setFailureListener(error -> CrashReporter.instance.logError(error, true));
        lav.addLottieOnCompositionLoadedListener(new CompositionBitmapListener(this, activity, url, callback));
        if (url.startsWith("http")) {
            lav.setAnimationFromUrl(url);
        } else {
            lav.setAnimation(url);
        }
    }

    /**
     * Plays the animation at url (an http address, or an asset under "lottie/") in view, repeated
     * repeatCount times; an infinitely repeating view is tracked as createAnimation tracks it.
     */
    public final void load(String url, LottieAnimationView view, int repeatCount) {
        try {
            view.setFailureListener(error -> CrashReporter.instance.logError(error, true));
            if (repeatCount == LottieDrawable.INFINITE) {
                cancelAnimations(null);
                animations.add(view);
            }
            view.setRepeatCount(repeatCount);
            if (url.startsWith("http")) {
                view.setAnimationFromUrl(url);
            } else {
                view.setAnimation("lottie/" + url);
            }
            view.playAnimation();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
