/*
 * Once Lottie delivers a composition, sizes and positions the animation view from its ViewConfig,
 * then sets the composition and starts playback. Fit-to-width sizing runs only when fitToWidth is
 * set and the config type is FA; explicit top and left margins from the config are applied
 * afterwards, and only when the view sits in a RelativeLayout.
 */
package app.ui4;

import android.graphics.Point;
import android.widget.RelativeLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

public final class LottieSizeListener implements LottieListener {


    public final LottieAnimationView animationView;
    public final ViewConfig settings;
    public final boolean fitToWidth;

    public LottieSizeListener(boolean fitToWidth, ViewConfig config, LottieAnimationView view) {
        this.fitToWidth = fitToWidth;
        this.settings = config;
        this.animationView = view;
    }

    @Override
    public final void onResult(Object result) {
        final LottieComposition lottieComposition = (LottieComposition) result;
        try {

            if (this.fitToWidth) {
                if ("FA".equals(this.settings.type)) {
                    // Scales the animation to the screen width and lines its bottom up
                    // 50dp below the middle of the screen.
                    Point screenSize = AppUtils.getScreenSize(this.settings.activity);
                    int targetHeight = (screenSize.y / 2) + AppUtils.dpToPixels(this.settings.activity, 50);
                    int assetWidth = lottieComposition.getBounds().right - lottieComposition.getBounds().left;
                    int assetHeight = lottieComposition.getBounds().bottom - lottieComposition.getBounds().top;
                    float scale = (float) screenSize.x / assetWidth;
                    // Example: a 1080x1920 screen where 50dp is 150px gives targetHeight 1110; a
                    // 540x800 asset scales by 2.0 to 1600, is capped at 800, and since 800 is
                    // below 1110 the view gets height 800 and topMargin 310, so its bottom sits
                    // 1110px down.
                    int newHeight = Math.round(assetHeight * scale);
                    // The height is never raised above the asset's own height.
                    newHeight = newHeight > assetHeight ? assetHeight : newHeight;
                    // When the scaled height reaches targetHeight the layout is left unchanged.
                    if (newHeight < targetHeight) {
                        if (!(this.animationView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                            this.animationView.getLayoutParams().height = newHeight;
                        } else {
                            this.animationView.getLayoutParams().height = newHeight;
                            ((RelativeLayout.LayoutParams) this.animationView.getLayoutParams()).topMargin = targetHeight - newHeight;
                        }
                    }
                }
            }
            // Runs after fit-to-width, so a configured topMargin replaces the margin computed
            // above.
            if (this.settings.topMargin != null
                    && this.animationView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) this.animationView.getLayoutParams()).topMargin =
                        this.settings.topMargin;

            }

            if (this.settings.leftMargin != null
                    && this.animationView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) this.animationView.getLayoutParams()).leftMargin =
                        this.settings.leftMargin;
            }

            // Any exception before this line is logged and skips playback.
            this.animationView.setComposition(lottieComposition);
            this.animationView.playAnimation();


        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
