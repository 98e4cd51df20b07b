package popup;

import android.view.View;

import app.layout.Position;

/**
 * What a PopupView shows and where: the text next to view at position, for duration ms (0 keeps
 * it until touched), width px wide (-1 the anchor's window width), styled with styleRes.
 * gravity holds the PopupOptions flags.
 */
public final class PopupParams {
    public int layoutRes;
    public int gravity;
    public int enterDelay;
    public int exitDelay;
    public int width;
    public int styleRes;
    public int animRes;
    public boolean cancelable;
    public boolean dismissOnOutside;
    public int type;
    public View view;
    public Position position;
    public int duration;
    public String text;

    /** Brings the values back into range after a change: no negative delays or duration. */
    public void update() {
        if (enterDelay < 0) enterDelay = 0;
        if (exitDelay < 0) exitDelay = 0;
        if (duration < 0) duration = 0;
        if (position == null) position = Position.TOP;
    }
}
