package app.deviceinfo;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips a view to its bounds with corners of the given radius in pixels (ViewHelper.setRoundedOutline). */
public final class ActionTask extends ViewOutlineProvider {
    public final int radius;

    public ActionTask(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
