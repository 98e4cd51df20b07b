package app.call;

import android.widget.TextView;

/**
 * One caption of the call translation overlay (app.overlay.CallOverlay): the text heard, later
 * replaced by its translation (MenuAnimator), and the view that shows it.
 */
public final class OverlayState {
    public String text;
    public TextView view;
}
