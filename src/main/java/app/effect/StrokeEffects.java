package app.effect;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Random;

import app.game2.TileCell;
import app.game2.TileData;
import app.live.overlay.ReactionOverlay;

public final class StrokeEffects {

    public Random random;
    public Long timestamp;

    public int size;
    public ArrayList particles;
    public Path trail;
    public int index;
    public int count;
    public Paint glowPaint;
    public Paint shadowPaint;
    public Paint strokePaint;
    public Paint highlightPaint;
    public Paint fillPaint;
    public ReactionOverlay context;
    public TileCell sprite;
    public TileData scene;

    public final void jitterStrokes(Paint outer, Paint inner) {
        // size must be at least 8, or the bound rounds to 0 and nextInt throws. Example: size 64 with
        // roll 3 gives widths of 4 and 6, so the inner paint gets twice the outer's extra width.
        int roll = random.nextInt(Math.round(size / 16f));
        if (roll <= 0) return;
        outer.setStrokeWidth(size / 20 + roll / 2);
        inner.setStrokeWidth(size / 20 + roll);
    }
}
