/*
 * Moves a star-bubble animation from a tile's centre to a point near the top middle of the screen,
 * then on to a point above the left side. createBubbles turns the loaded frames into scheduler
 * slots, each holding a DelayedDrawer bound to this trail. stepBubble computes the rectangle for
 * one frame and changes start, end, size and arrived as it goes, so successive calls share state
 * and their order matters.
 */
package app.bubble2;

import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;

import app.broadcast.ui.BroadcastController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.game.BubbleType;
import app.game.Tile;
import app.gifts.GameHandler;
import app.group.FrameInfo;

public final class BubbleTrail {

    public final GameHandler host;
    public final long createdAt;
    public final int sizeStep;
    public final int width;

    public Point start;
    public Point end;
    public RectF bounds;

    public float size;

    public boolean arrived;

    public BubbleTrail(GameHandler host, Tile tile) {
        this.host = host;
        this.createdAt = DateUtils.generateId();
        BroadcastController br = (BroadcastController) host.owner;
        this.sizeStep = br.sessionHolder.rowCount;
        this.width = br.sessionHolder.width;
        int height = br.sessionHolder.height;
        this.start = new Point(
                Math.round(tile.bounds.centerX()),
                Math.round(tile.bounds.centerY())
        );
        // The first target is horizontally centred and 30% of the session height down: width 1080
        // and height 1920 give (540, 576).
        this.end = new Point(
                this.width / 2,
                Math.round(height * 0.3f)
        );
    }

    public final ArrayList createBubbles() {
        GameHandler host = this.host;
        ArrayList dest = new ArrayList<>();
        try {
            BroadcastController br = (BroadcastController) host.owner;
            FrameInfo[] frames = br.eventHandler.loadBubbleFrames(BubbleType.STAR_BUBBLE, false);
            int numFrames = frames.length;
            long time = 0L;
            // Forward slots pass the loop index as their third createSlot argument, so after the
            // loop, time holds numFrames - 1. With no frames, both loops are skipped and the list
            // comes back empty.
            for (int i = 0; i < numFrames; i++) {
                DelayedDrawer m = new DelayedDrawer(this, i, numFrames, true, frames[i]);
                Long t = this.createdAt;
                host.getClass();
                time = i;
                dest.add(GameHandler.createSlot(m, null, (long) i, 5L, t));
            }
            // The frames are then played backwards, starting at the last forward slot.
            for (int i = 0; i < numFrames; i++) {
                DelayedDrawer m = new DelayedDrawer(this, i, numFrames, false, frames[numFrames - i - 1]);
                Long t = this.createdAt;
                host.getClass();
                dest.add(GameHandler.createSlot(m, null, time + (long) i, 5L, t));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return dest;
    }

    public final RectF stepBubble(int frame, int total, boolean expand) {
        this.bounds = new RectF();
        float dx = this.end.x - this.start.x;
        float dy = this.end.y - this.start.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float stepX = (distance == 0) ? 0 : dx / (float) total;
        float stepY = (distance == 0) ? 0 : dy / (float) total;
        float x = (float) this.start.x + stepX * (float) frame;
        float y = (float) this.start.y + stepY * (float) frame;
        if (expand) {
            // Each expanding call adds 3*sizeStep/total. With sizeStep 10 and total 20 that is
            // 1.5, so size, which starts at 0, reaches 30 after 20 calls. A shrinking call removes
            // 2*sizeStep/total, which is 1.0 here.
            float e = (this.size + ((float) this.sizeStep * 3.0f) / (float) total);
            this.size = e;
        } else {
            float e2 = this.size - ((float) this.sizeStep * 2.0f) / (float) total;
            this.size = e2;
        }
        this.bounds.left = x - this.size / 2;
        this.bounds.top = y - this.size / 2;
        this.bounds.right = this.bounds.left + this.size;
        this.bounds.bottom = this.bounds.top + this.size;
        // The cap is applied after the bounds are built, so the rectangle returned by this call
        // can exceed 3*sizeStep; only later calls see the clamped size.
        if (this.size > (float) this.sizeStep * 3.0f) {
            this.size = this.sizeStep * 3;
        }
        // On arrival the trail continues from here towards a point above the top-left area.
        if (frame == total && !this.arrived) {
            this.start = new Point(
                    Math.round(this.bounds.centerX()),
                    Math.round(this.bounds.centerY())
            );
            this.end = new Point(
                    Math.round(this.width * 0.24f),
                    -2 * this.sizeStep
            );
            this.arrived = true;
        }
        return this.bounds;
    }
}
