package common;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Colors of the system bars when the app is drawn edge to edge. From Android 15 (API 35) a window
 * always lays out behind the status and navigation bars and ignores the bar colors set on it, so
 * the screen pads its content by the bars' insets and paints the padded strips itself.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * True where the window is drawn edge to edge (API 35 and later). The screens then color the
     * bars through this class instead of Window.setStatusBarColor/setNavigationBarColor.
     */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    public static void applyStatusBar(Activity activity, int colorId) {
        barsOf(activity).statusColor = ContextCompat.getColor(activity, colorId);
        barsOf(activity).invalidateSelf();
    }

    public static void applyNavigationBar(Activity activity, int colorId) {
        barsOf(activity).navigationColor = ContextCompat.getColor(activity, colorId);
        barsOf(activity).invalidateSelf();
    }

    /**
     * The decor view's background paints the strips; the content view is padded by the insets
     * of the system bars, once, when the background is first put in place.
     */
    private static BarsDrawable barsOf(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getBackground() instanceof BarsDrawable) {
            return (BarsDrawable) decor.getBackground();
        }
        BarsDrawable bars = new BarsDrawable(decor.getBackground());
        decor.setBackground(bars);
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
                Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(inset.left, inset.top, inset.right, inset.bottom);
                bars.top = inset.top;
                bars.bottom = inset.bottom;
                bars.invalidateSelf();
                return insets;
            });
            ViewCompat.requestApplyInsets(content);
        }
        return bars;
    }

    /**
     * Draws the former window background, then the status bar strip at the top and the
     * navigation bar strip at the bottom.
     */
    static final class BarsDrawable extends Drawable {
        final Drawable base;
        final Paint paint = new Paint();
        int statusColor;
        int navigationColor;
        int top;
        int bottom;

        BarsDrawable(Drawable base) {
            this.base = base;
        }

        @Override
        public void draw(Canvas canvas) {
            if (base != null) {
                base.setBounds(getBounds());
                base.draw(canvas);
            }
            int width = getBounds().width();
            int height = getBounds().height();
            paint.setColor(statusColor);
            canvas.drawRect(0, 0, width, top, paint);
            paint.setColor(navigationColor);
            canvas.drawRect(0, height - bottom, width, height, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
