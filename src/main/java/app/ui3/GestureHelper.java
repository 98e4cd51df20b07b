package app.ui3;

import android.app.Activity;

/**
 * The survivor board's touch helper, made on first use for its game's activity and kept in the
 * board's touch tracker (CallHolder.touchHelper).
 */
public final class GestureHelper {
    public final Activity activity;

    public GestureHelper(Activity activity) {
        this.activity = activity;
    }
}
