/*
 * Builds a dark, padded text label from PopupParams, parsing its text as HTML, and on show
 * attaches itself to the decor view that root() picks, after params.enterDelay. show works out the
 * gravity and top margin from the anchor's place in its window and the chosen Position. dismiss
 * detaches the view from its parent; it runs on a click when cancelable or dismissOnOutside is
 * set, or after duration plus exitDelay. The text and dim background are fixed at construction,
 * while the remaining params are read when show runs or a click arrives.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.layout.Position;
import dialog.DialogHolder;

/**
 * A message shown over the window of its anchor view (or of DialogHolder.progressDialog when one
 * is set), placed above, below, beside or at the centre of the anchor, and removed after its
 * duration or when touched.
 */
public final class PopupView extends FrameLayout {
    private final PopupParams params;

    public PopupView(Context context, PopupParams params) {
        super(context);
        this.params = params;
        TextView text = new TextView(context);
        if (params.styleRes != 0) {
            TextViewCompat.setTextAppearance(text, params.styleRes);
        }
        // a message's lines are joined by <br/> (MatchScreen, JBlockView)
        text.setText(androidx.core.text.HtmlCompat.fromHtml(params.text, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY));
        text.setBackgroundColor(Color.argb(230, 40, 40, 40));
        // 8 dp in pixels, so at density 2.0 each side gets Math.round(16) = 16 px.
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if ((params.gravity & PopupOptions.DIMMED) != 0) {
            setBackgroundColor(Color.argb(100, 0, 0, 0));
        }
        // setOnClickListener makes the frame clickable, so a tap on it is consumed even when
        // neither flag is set and nothing closes.
        setOnClickListener(v -> {
            if (params.cancelable || params.dismissOnOutside) {
                dismiss();
            }
        });
    }

    /**
     * Prefers the progress dialog's window, so the popup shows above that dialog; otherwise it
     * uses the Activity found by unwrapping the anchor's context, and falls back to the anchor's
     * root view.
     */
    private ViewGroup root() {
        Dialog dialog = DialogHolder.progressDialog;
        if (dialog != null && dialog.getWindow() != null) {
            return (ViewGroup) dialog.getWindow().getDecorView();
        }
        Context context = params.view.getContext();
        // Wrappers such as themed contexts sit around the Activity, so they are peeled off until
        // an Activity or a non-wrapper is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (ViewGroup) ((Activity) context).getWindow().getDecorView();
        }
        return (ViewGroup) params.view.getRootView();
    }

    public void show() {
        final ViewGroup root = root();
        int[] anchor = new int[2];
        params.view.getLocationInWindow(anchor);
        // Any width of 0 or less, including -1, becomes MATCH_PARENT, the full width of root.
        int width = params.width > 0 ? params.width : ViewGroup.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        Position position = params.position == null ? Position.TOP : params.position;
        // For an anchor at y=300 that is 50 px tall, BOTTOM gives topMargin 350, LEFT 300, and TOP
        // or any other position 250; that last case is clamped, so an anchor at y=20 puts the
        // popup at the top edge.
        switch (position) {
            case CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            case BOTTOM:
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                lp.topMargin = anchor[1] + params.view.getHeight();
                break;
            case LEFT:
                lp.gravity = Gravity.TOP | Gravity.START;
                lp.topMargin = anchor[1];
                break;
            default:
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                lp.topMargin = Math.max(0, anchor[1] - params.view.getHeight());
                break;
        }
        // Even with an enterDelay of 0 the add is posted, never done at once.
        postDelayedOn(root, () -> {
            root.addView(this, lp);
            if ((params.gravity & PopupOptions.ANIMATED) != 0) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(200).start();
            }
            // With duration 3000 and exitDelay 500, the popup is removed 3.5 s after it is added.
            if (params.duration > 0) {
                postDelayed(this::dismiss, params.duration + params.exitDelay);
            }
        }, params.enterDelay);
    }

    private static void postDelayedOn(View view, Runnable action, int delay) {
        if (delay > 0) {
            view.postDelayed(action, delay);
        } else {
            view.post(action);
        }
    }

    /**
     * When the view is not attached this does nothing, so the timer and a click can both call it.
     */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
