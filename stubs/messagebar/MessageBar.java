package messagebar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cookiebar.CookieBarConfig;
import cookiebar.DismissListener;

/**
 * Stand-in for the bar of the CookieBar library, which Maven Central does not serve. With
 * parameters it adds its layout to the activity's decor view at the given gravity and takes it off
 * again after the timeout; with none it only takes off the bar that the activity shows.
 */
public class MessageBar {
    private static final String TAG = "messagebar";

    public View layout;

    public MessageBar(Activity activity, CookieBarConfig params) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View shown = decor.findViewWithTag(TAG);
        if (shown != null) {
            decor.removeView(shown);
        }
        if (params == null) {
            return;
        }
        LinearLayout bar = new LinearLayout(activity);
        bar.setTag(TAG);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(color(activity, params.backgroundColor, Color.DKGRAY));
        if (params.icon != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(params.icon);
            bar.addView(icon);
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        int textColor = color(activity, params.textColor, Color.WHITE);
        if (params.text != null) {
            TextView title = new TextView(activity);
            title.setText(params.text);
            title.setTextColor(textColor);
            texts.addView(title);
        }
        if (params.subText != null) {
            TextView message = new TextView(activity);
            message.setText(params.subText);
            message.setTextColor(textColor);
            texts.addView(message);
        }
        bar.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (params.actionText != null) {
            TextView action = new TextView(activity);
            action.setText(params.actionText);
            action.setTextColor(textColor);
            action.setOnClickListener(v -> {
                if (params.actionListener != null) {
                    params.actionListener.onDismiss();
                }
                dismiss(params.dismissListener);
            });
            bar.addView(action);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, params.gravity);
        decor.addView(bar, lp);
        this.layout = bar;
        if (params.timeout > 0) {
            bar.postDelayed(() -> dismiss(params.dismissListener), params.timeout);
        }
    }

    private void dismiss(DismissListener listener) {
        if (layout != null && layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    private static int color(Activity activity, int resId, int fallback) {
        try {
            return resId != 0 ? ContextCompat.getColor(activity, resId) : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }
}
