/*
 * Draws one particle of the rising trail at one step, reading positions and sizes from its
 * ParticleEffect at draw time. ParticleEffect.createGlowing makes one drawer per step and
 * particle, so the shared offset and size arrays must be filled before any draw. At step 0, each
 * drawer also draws the two glow frames around the effect center before drawing its particle.
 */
package app.bubble2;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.gifts.GameHandler;
import app.group.FrameInfo;

import java.util.Random;

public final class TrailDrawer implements DrawCallback {
    public final FrameInfo second;
    public final FrameInfo[] frames;
    public final int index;
    public final ParticleEffect owner;
    public final int radius;
    public final Random random;
    public final FrameInfo first;
    public final int step;

    public TrailDrawer(ParticleEffect owner, int step, int index, int radius, Random random, FrameInfo first, FrameInfo second, FrameInfo[] frames) {
        this.owner = owner;
        this.step = step;
        this.index = index;
        this.radius = radius;
        this.random = random;
        this.first = first;
        this.second = second;
        this.frames = frames;
    }

    @Override // app.bubble.DrawCallback
    public final void draw(Renderer renderer) {
        int i = this.index;
        Random random = this.random;
        FrameInfo firstFrame = this.first;
        FrameInfo secondFrame = this.second;
        FrameInfo[] frameArray = this.frames;
        ParticleEffect particleEffect = this.owner;
        particleEffect.getClass();
        try {
            float x = particleEffect.center.x + particleEffect.offsetX[i];
            int centerY = particleEffect.center.y;
            int currentStep = this.step;
            // the trail rises by 1/18 of the start height per step
            float y = (centerY - ((centerY / 18.0f) * currentStep)) - particleEffect.offsetY[i];
            float half = particleEffect.sizes[i] / 2.0f;
            RectF rectF = new RectF(x - half, y - half, x + half, y + half);
            GameHandler gameHandler = particleEffect.owner;
            // Only step 0 draws the glow. Since every particle has a step 0 drawer, the glow is
            // drawn once per particle.
            if (currentStep < 1) {
                try {
                    int glowCenterY = particleEffect.center.y;
                    float glowY = glowCenterY - ((glowCenterY / 18.0f) * currentStep);
                    Point point = particleEffect.center;
                    int glowX = point.x;
                    int glowRadius = this.radius;
                    RectF glowRect = new RectF(glowX - glowRadius, glowY - glowRadius, glowX + glowRadius, glowY + glowRadius);
                    // The glow square, of side 2 * radius, is scaled by a random factor from 1 up
                    // to just under 4/3, so its size varies from one particle to the next.
                    RectF inflatedRect = GameHandler.inflateRect(glowRect, (random.nextFloat() / 3.0f) + 1.0f);
                    renderer.drawImage(firstFrame, null, inflatedRect, (Paint) gameHandler.secondary);
                    renderer.drawImage(secondFrame, null, inflatedRect, (Paint) gameHandler.secondary);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    // A glow failure also skips this particle, because the method returns after
                    // logging.
                    return;
                }
            }
            renderer.drawImage(frameArray[i], null, rectF, (Paint) gameHandler.secondary);
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }
}
