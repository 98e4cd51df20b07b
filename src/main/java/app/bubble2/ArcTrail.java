/*
 * Computes positions along a curved path between two screen points, taken from the centres of the
 * combo timer's second and first bounds, for drawing a square marker on it. The constructor fixes
 * both centres, the marker size from the session's rowCount and an id from DateUtils.generateId().
 * rectAt then turns a step number into the marker's rectangle, so the path cannot change after the
 * object is built.
 */
package app.bubble2;

import android.graphics.Point;
import android.graphics.RectF;

import app.broadcast.ui.BroadcastController;
import app.deviceinfo.DateUtils;
import app.game.ComboTimer;
import app.gifts.GameHandler;

public final class ArcTrail {

    public final GameHandler   scheduler;
    public final Point startPoint;
    public final Point endPoint;
    public final long startTime;
    public final ComboTimer comboTimer;
    public final int size;

    public ArcTrail(GameHandler scheduler) {
        this.scheduler = scheduler;
        this.startTime = DateUtils.generateId();
        BroadcastController br = (BroadcastController) scheduler.owner;
        this.size = br.sessionHolder.rowCount;
        this.comboTimer = br.stateHolder.comboTimer;
        this.startPoint = new Point(Math.round(comboTimer.second.bounds.centerX()), Math.round(comboTimer.second.bounds.centerY()));
        this.endPoint = new Point(Math.round(comboTimer.first.bounds.centerX()),Math.round(comboTimer.first.bounds.centerY()));
    }



    // Square of the given size at the given step of a 20-step arc from the start point to the end point.
    public final RectF rectAt(int step) {
        RectF rect = new RectF();
        float numSteps = 20.0f;
        float dx = endPoint.x - startPoint.x;
        float dy = endPoint.y - startPoint.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float arcHeight = distance / 2;
        float stepX = (distance == 0) ? 0 : dx / numSteps;
        float stepY = (distance == 0) ? 0 : dy / numSteps;
        float x = startPoint.x + stepX * step;
        float y = startPoint.y + stepY * step;
        // The sine bump is zero at steps 0 and 20 and peaks at step 10. With start (0,0) and end
        // (100,0), the distance of 100 gives a height of 50, so step 10 yields x 50 and y -50,
        // which lifts the path upward on screen.
        float arc = (float) (Math.sin((double) step / numSteps * Math.PI) * arcHeight);
        y = y - arc;

        rect.left = x - (float)this.size / 2f;
        rect.top = y - (float)this.size / 2f;
        rect.right = rect.left + (float)this.size;
        rect.bottom = rect.top + (float)this.size;
        return rect;
    }
}
