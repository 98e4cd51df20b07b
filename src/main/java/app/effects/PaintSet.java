package app.effects;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * The paints and paths the candy board's effects draw with. BroadcastOverlayController fills
 * them once, when it builds its ParticleBuilder.
 */
public final class PaintSet {
    public Path outerPath;
    public Path innerPath;
    public Path borderPath;
    public Paint strokePaint;
    public Paint altStrokePaint;
    public Paint fillPaint;
    public Paint glowStrokePaint;
    public Paint outerStrokePaint;
    public Paint outerGlowPaint;
    public Paint innerStrokePaint;
    public Paint innerGlowPaint;
    public Paint borderPaint;
    public Paint bitmapPaint;
}
