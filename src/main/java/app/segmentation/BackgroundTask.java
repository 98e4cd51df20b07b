package app.segmentation;

import android.content.Context;

import java.util.HashMap;

import app.events.EventListener;
import app.hair.HairColorListener;

/**
 * The hair colour pick of the hair segmentation effect: the app's colour picker
 * (app.tasks.BackgroundTask) opens at the given colour, and the picked colour goes to the
 * listener's setHairColor. Cancel picks nothing.
 */
public final class BackgroundTask implements EventListener {
    public final Context context;
    public final int color;
    public final HairColorListener listener;

    public BackgroundTask(Context context, int color, HairColorListener listener) {
        this.context = context;
        this.color = color;
        this.listener = listener;
    }

    public void execute() {
        new app.tasks.BackgroundTask(context, color, this).start();
    }

    @Override
    public void fillStats(HashMap stats) {
    }

    @Override
    public void onSuccess(int value) {
        listener.setHairColor(value);
    }
}
