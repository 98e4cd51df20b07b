package banner;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cookiebar.CookieBarConfig;
import cookiebar.DismissListener;

/**
 * Stand-in for the bar view of the CookieBar library (its Cookie layout), which Maven Central does
 * not serve: it shows the parameters' text, keeps their gravity and dismiss listener, and slides
 * out on dismiss, handing the end of the slide to the given listener.
 */
public class BannerView extends LinearLayout {
    public int gravity;
    public boolean dismissing;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DismissListener dismissListener;

    public BannerView(Context context, CookieBarConfig config) {
        super(context);
        setOrientation(VERTICAL);
        if (config != null) {
            this.gravity = config.gravity;
            this.dismissListener = config.dismissListener;
            if (config.text != null) {
                TextView title = new TextView(context);
                title.setText(config.text);
                addView(title);
            }
            if (config.subText != null) {
                TextView message = new TextView(context);
                message.setText(config.subText);
                addView(message);
            }
            if (config.timeout > 0) {
                handler.postDelayed(new BannerRemoveTask(this, 1), config.timeout);
            }
        }
    }

    public void dismiss(Animator.AnimatorListener listener) {
        dismissing = true;
        handler.removeCallbacksAndMessages(null);
        float distance = gravity == 80 ? getHeight() : -getHeight();
        animate().translationY(distance).setDuration(200).setListener(listener).start();
    }

    void removeSelf() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
