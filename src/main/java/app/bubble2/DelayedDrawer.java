/*
 * Draws one frame of a scheduled animation step into a rectangle that its owner computes. The two
 * constructors pick the owner type and set kind: 0 for ParticleEffect, 1 for BubbleTrail. draw
 * switches on kind, casts owner back, asks that owner for the rectangle at index + 1 of count, and
 * draws with the owner's shared paint. Failures inside the draw are logged rather than thrown, so
 * one bad frame does not stop the sequence.
 */
package app.bubble2;

import android.graphics.Paint;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.group.FrameInfo;

public final class DelayedDrawer implements DrawCallback {
    public final Object owner;
    public final FrameInfo image;
    public final int index;
    public final int count;
    public final boolean flag;

    public final int kind;

    public DelayedDrawer(ParticleEffect particleEffect, FrameInfo image, int index, int count, boolean flag) {
        this.kind = 0;
        this.owner = particleEffect;
        this.image = image;
        this.index = index;
        this.count = count;
        this.flag = flag;
    }

    public DelayedDrawer(BubbleTrail bubbleTrail, int index, int count, boolean flag, FrameInfo frameInfo) {
        this.kind = 1;
        this.owner = bubbleTrail;
        this.index = index;
        this.count = count;
        this.flag = flag;
        this.image = frameInfo;
    }

    @Override // app.bubble.DrawCallback
    public final void draw(Renderer renderer) {

        switch (this.kind) {
            case 0:
                FrameInfo frameInfo = this.image;
                int index = this.index;
                int total = this.count;
                boolean forward = this.flag;
                ParticleEffect particleEffect = (ParticleEffect) this.owner;
                particleEffect.getClass();
                try {
                    // Recording the frame lets ParticleEffect.createGlowing later split the last
                    // drawn frame into particles.
                    particleEffect.currentFrame = frameInfo;
                    // index + 1 keeps the first frame visible, because computeBounds scales the
                    // side by its index and index 0 would give a zero-size square. The last of 24
                    // frames passes 24, which equals count and so ends the pass.
                    renderer.drawImage(frameInfo, null, particleEffect.computeBounds(index + 1, total, forward), (Paint) particleEffect.owner.secondary);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            default:
                int index2 = this.index;
                int count = this.count;
                boolean forward2 = this.flag;
                FrameInfo frameInfo2 = this.image;
                BubbleTrail bubbleTrail = (BubbleTrail) this.owner;
                bubbleTrail.getClass();
                try {
                    int nextIndex = index2 + 1;
                    renderer.drawImage(frameInfo2, null, bubbleTrail.stepBubble(nextIndex, count, forward2), (Paint) bubbleTrail.host.secondary);
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                break;
        }

    }
}
