package app.customgame;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * Ties a board to the activity that shows it. kind tells which board it serves (2 is the candy
 * board).
 */
public final class ActivityBinding {
    public final int kind;
    public LiveVideoBroadcastActivity activity;

    public ActivityBinding(int kind) {
        this.kind = kind;
    }
}
