package app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A view shown in a popup window beside an anchor view, that follows the anchor while both are on
 * screen. AttachListener's default kind takes it down when the anchor leaves the window: detach
 * and release, then dismiss when autoDismiss is set.
 */
public class AttachableView extends FrameLayout {
    public final PopupWindow window;
    public Reference anchorRef;
    public View.OnAttachStateChangeListener attachListener;
    public boolean autoDismiss = true;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public AttachableView(Context context) {
        super(context);
        this.window = new PopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the popup below anchor and keeps it there while the anchor is laid out again.
     */
    public void attach(View anchor, View.OnAttachStateChangeListener listener) {
        this.anchorRef = new WeakReference(anchor);
        this.attachListener = listener;
        anchor.addOnAttachStateChangeListener(listener);
        this.layoutListener = () -> {
            if (this.window.isShowing()) {
                this.window.update(anchor, getWidth(), getHeight());
            }
        };
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        this.window.showAsDropDown(anchor);
    }

    /**
     * Stops following the anchor.
     */
    public void detach(View anchor) {
        View view = anchor != null ? anchor : (this.anchorRef != null ? (View) this.anchorRef.get() : null);
        if (view != null && this.layoutListener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
        this.layoutListener = null;
    }

    /**
     * Forgets the anchor, so the view holds no reference to it any more.
     */
    public void release(View anchor) {
        if (this.anchorRef != null && (anchor == null || this.anchorRef.get() == anchor)) {
            this.anchorRef.clear();
        }
    }

    /**
     * Closes the popup; without animate it goes at once, with it the popup's exit animation runs.
     */
    public void dismiss(boolean animate) {
        if (!animate) {
            this.window.setAnimationStyle(0);
        }
        if (this.window.isShowing()) {
            this.window.dismiss();
        }
    }
}
