package app.deviceinfo;

import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.custom.CirclePulsator;

/**
 * Posted by ViewHelper.showPulseAnimation once the pulsator is attached (kind 0): the pulsator is
 * centred on the touched point (x, y) of container, shown and started, and taken out of the
 * container once its one pulse has run.
 */
public final class DetectionResultRunnable implements Runnable {
    public final CirclePulsator pulsator;
    public final int x;
    public final int y;
    public final ViewGroup container;
    public final int kind;

    public DetectionResultRunnable(CirclePulsator pulsator, int x, int y, ViewGroup container, int kind) {
        this.pulsator = pulsator;
        this.x = x;
        this.y = y;
        this.container = container;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            pulsator.setX(x - pulsator.getWidth() / 2f);
            pulsator.setY(y - pulsator.getHeight() / 2f);
            pulsator.setVisibility(View.VISIBLE);
            pulsator.start();
            pulsator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulsator.stop();
                    container.removeView(pulsator);
                }
            }, pulsator.duration);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }
}
