/*
 * Chooses which bitmap a board's drag layout draws on each call to nextFrame. It reads either the
 * board's effect frames or its tile bitmaps, depending on phase. The same frame is kept until
 * enough time has passed, and the layout is invalidated on every call so the next frame gets
 * drawn.
 */
package app.ui3;

import android.graphics.Bitmap;

import app.galberio.BitmapHolder;
import com.mobile.eris.broadcast.game.JBlockEvent$CustomDragLayout;

/**
 * Steps through the effect frames once phase reaches SELECTION_SIZE, and through the tile bitmaps
 * before that. One frameCount is shared by both lists.
 */
public final class FrameAnimator {
    public int index;
    public int total;
    public long lastFrameTime;
    /**
     * phase is compared against BoardManager.SELECTION_SIZE to choose between the effect frames
     * and the tile bitmaps.
     */
    public int phase;
    public BitmapHolder currentFrame;
    public final BoardManager owner;
    public int frameCount;

    public FrameAnimator(BoardManager owner) {
        this.owner = owner;
        this.frameCount = 0;
    }

    // Returns the current frame, switching frames only after the frame delay; null once the sequence wrapped
    public final BitmapHolder nextFrame() {
        int phase = this.phase;
        BoardManager board = this.owner;
        BitmapHolder frame = null;
        if(phase >= BoardManager.SELECTION_SIZE) {
            // Reaching the end of the list resets frameCount and returns null once. With 3 effect
            // frames, calls show frames 0, 1 and 2, then null, then frame 0 again.
            if(this.frameCount >= board.getEffectFrames().size()) {
                this.frameCount = 0;
            }
            else {
                // Effect frames advance after more than 12 ms. With no current frame the next
                // bitmap loads at once, whatever the time.
                if(System.currentTimeMillis() - this.lastFrameTime > 12L || this.currentFrame == null) {
                    this.currentFrame = new BitmapHolder();
                    this.currentFrame.bitmap = (Bitmap)board.getEffectFrames().get(this.frameCount);
                    ++this.frameCount;
                    this.lastFrameTime = System.currentTimeMillis();
                }
                frame = this.currentFrame;
            }
        }
        else if(this.frameCount >= board.getTileBitmaps().size()) {
            this.frameCount = 0;
        }
        else {
            // Tile bitmaps advance more slowly, only after more than 30 ms have passed since the
            // last switch.
            if(System.currentTimeMillis() - this.lastFrameTime > 30L || this.currentFrame == null) {
                this.currentFrame = new BitmapHolder();
                this.currentFrame.bitmap = (Bitmap)board.getTileBitmaps().get(this.frameCount);
                ++this.frameCount;
                this.lastFrameTime = System.currentTimeMillis();
            }
            frame = this.currentFrame;
        }
        ((JBlockEvent$CustomDragLayout)board.renderer.rootView.findViewById(2131362556)).invalidate();
        return frame;
    }
}
