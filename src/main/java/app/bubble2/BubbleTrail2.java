/*
 * Plans one bubble's flight from a tile's center to a fixed spot inside the session's full rect,
 * and turns that flight into timed animation slots. The constructor fixes the start point, end
 * point, square size and a start time shared by every slot. createAnimations schedules one
 * DrawTask per bubble frame from that start time. bubbleBounds maps a frame index to the square
 * the bubble fills on a curved path between the two points.
 */
package app.bubble2;

import android.graphics.Point;
import android.graphics.RectF;

import app.broadcast.ui.BroadcastController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.game.BubbleType;
import app.game.Tile;
import app.gifts.GameHandler;
import app.group.FrameInfo;
import app.json.AppUtils2;
import app.live.overlay.ReactionOverlay;

import java.util.ArrayList;

public final class BubbleTrail2 {

    public final GameHandler model;
    public Point startPoint;
    public final long startTime;
    public Point endPoint;
    public final ReactionOverlay sprites;
    public final int size;
    public final boolean compact;


    public BubbleTrail2(GameHandler model, Tile rect, boolean compact) {
        this.model = model;
        this.compact = compact;
        // Captured once, so every slot built in createAnimations is timed from the same base.
        this.startTime = DateUtils.currentTimeMillis();
        size = ((BroadcastController) model.owner).sessionHolder.cellSize;
        this.startPoint = new Point(Math.round(rect.bounds.centerX()),
                Math.round(rect.bounds.centerY()));

        BroadcastController owner = (BroadcastController) model.owner;
        RectF bounds = AppUtils2.copyRect(owner.sessionHolder.getFullRect());
        // The end square's top-left sits in from the rect's top-left by 8% of the full width and
        // 53% of the full height. Example: a 1000x2000 rect at the origin with size 100 gives left
        // 80 and top 1060, so the end point is (130, 1110).
        float marginLeft = bounds.width()*0.08f;
        float marginTop = bounds.height() * 0.53f;
        bounds.left += marginLeft;
        bounds.top += marginTop;
        bounds.right = bounds.left + size;
        bounds.bottom = bounds.top + size;
        this.endPoint = new Point(Math.round(bounds.centerX()),
                Math.round(bounds.centerY()));

        sprites = new ReactionOverlay(new FrameInfo[]{owner.eventHandler.loadFireParticle(1)});
    }

    public final ArrayList createAnimations() {
        GameHandler model = this.model;
        ArrayList list = new ArrayList();
        try {
            FrameInfo[] frames = ((BroadcastController) model.owner).eventHandler.loadBubbleFrames(BubbleType.TOKEN_BUBBLE, false);
            int end = frames.length;
            long delay = 20;
            // Compact mode plays only the first half of the frames at half the per-frame delay.
            // Integer division applies, so 25 frames become 12.
            if (compact) {
                end = end / 2;
                delay = 10;
            }
            for (int pos = 0; pos < end; pos++) {
                DrawTask task = new DrawTask(this, pos, end, frames[pos], 1);
                list.add(GameHandler.createSlot(task, null, pos, delay, startTime));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return list;
    }

    public final RectF bubbleBounds(int frame, int numFrames) {
        RectF bounds = new RectF();

        // dist is only tested for zero: when start and end coincide, both steps are zero.
        // numFrames must be positive. Example: start (0,0), end (100,200), numFrames 10 and frame
        // 5 give steps (10,20), base point (50,100), maxCurve 50 and curve sin(pi/2)*50 = 50.
        // stepX is positive, so x drops to 0 and the square is centered on (0,100).
        float deltaWidth = endPoint.x - startPoint.x;
        float deltaHeight = endPoint.y - startPoint.y;
        float dist = (float)Math.sqrt(deltaWidth*deltaWidth + deltaHeight*deltaHeight);
        float stepX = (dist == 0f) ? 0f : deltaWidth / numFrames;
        float stepY = (dist == 0f) ? 0f : deltaHeight / numFrames;
        float maxCurve = (float)Math.abs(deltaWidth) / 2;
        float offsetX = startPoint.x + (stepX * frame);
        float offsetY = startPoint.y + (stepY * frame);
        double curveX = (double)frame / numFrames * Math.PI;
        double curve = Math.sin(curveX) * maxCurve;

        // Bend the path sideways; sin() brings the bend back to zero on the last frame

        if (stepX > 0)
            offsetX -= (float)curve;
        else
            offsetX += (float)curve;

        bounds.left = offsetX - size / 2f;
        bounds.top = offsetY - size / 2f;
        bounds.right = bounds.left + size;
        bounds.bottom = bounds.top + size;

        return bounds;
    }

}
