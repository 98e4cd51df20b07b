/*
 * Serves two views with one gesture listener chosen by mode. In mode 0 the view is a level editor,
 * where a double tap replaces the tapped marble with an empty space. In mode 1 it is a circular
 * chart that rotates with scrolls and flings. onDown returns true in both modes, and outside mode
 * 0 it also halts any fling or animation still running on the chart.
 */
package app.bubble;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mobile.eris.broadcast.game.bubble.core.BSLevelView;
import com.mobile.eris.custom.ChartData;
import com.mobile.eris.custom.PieChartView;

import app.broadcast.ui.BroadcastController;
import app.deviceinfo.CrashReporter;
import app.game.BubbleType;
import app.game.Tile;

import java.util.List;

public final class BubbleGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * mode decides which view type the handlers cast view to, so the pair must match or the casts
     * throw.
     */
    public final int mode;
    public final ViewGroup view;

    public BubbleGestureListener(ViewGroup view, int i) {
        this.mode = i;
        this.view = view;
    }

    /**
     * Outside mode 0, begins a chart gesture; if the fling scroller has not finished or the
     * animator is running, both are stopped and the gesture is ended at once.
     */
    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                return true;
            default:
                ChartData bTNCircularStatsView = (ChartData) view;
                PieChartView chartTouchHandler = bTNCircularStatsView.pieView;
                ChartData.beginGesture(chartTouchHandler.chart, chartTouchHandler);
                if (!bTNCircularStatsView.scroller.isFinished() || bTNCircularStatsView.animator.isRunning()) {
                    bTNCircularStatsView.scroller.forceFinished(true);
                    bTNCircularStatsView.animator.cancel();
                    ChartData bTNCircularStatsView2 = (ChartData) view;
                    PieChartView chartTouchHandler2 = bTNCircularStatsView2.pieView;
                    ChartData.endGesture(chartTouchHandler2.chart, chartTouchHandler2);
                }
                return true;
        }
    }

    /**
     * In mode 0, the first slot whose bounds contain the tap is replaced with a copy of the
     * palette's first SPACE tile, a toast is shown and the view redraws. A tap outside every slot,
     * or a failure such as a palette with no SPACE tile, still returns true.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                BSLevelView rootView = (BSLevelView) view;
                final LevelController param = rootView.levelState;
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                final BroadcastController ctx = param.game;

                // Replace the tapped marble with an empty space
                try {
                    int index = 0;
                    for (Tile next : param.slots) {
                        if (next.bounds.contains(x, y)) {
                            List<Tile> filtered = ctx.pendingActions.filterByType(param.palette, BubbleType.SPACE);
                            Tile tile = ctx.pendingActions.copyBlock(filtered.get(0));
                            // The copy takes the tapped slot's bounds so the empty space is drawn
                            // exactly where the marble was.
                            tile.bounds = next.bounds;
                            param.slots.set(index, tile);
                            ctx.activity.showToast("Marble removed");
                            rootView.invalidate();

                            return true;
                        }

                        index++;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                return true;
            default:
                return super.onDoubleTap(motionEvent);
        }
    }

    /**
     * Speed is the velocity magnitude, signed by the cross product of the touch offset from the
     * chart centre and the velocity, then divided by 4. For example, an offset of (100, 0) with
     * velocity (0, 400) gives 400, a positive cross product and 100. The scroller flings from the
     * current rotation with unbounded limits, and the animator's duration matches the scroller's.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        switch (mode) {
            case 1:
                ChartData chartView = (ChartData) view;
                float circleX = (float) chartView.bounds.centerX();
                float circleY20 = (float) chartView.bounds.centerY();
                float touchX = e2.getX() - circleX;
                float touchY = e2.getY() - circleY20;
                float diagonalFling = (float) Math.sqrt((double) (velocityY * velocityY + velocityX * velocityX));
                float crossProduct = touchX * velocityY + -touchY * velocityX;
                int value1 = (int) (diagonalFling * Math.signum(crossProduct)) / 4;
                chartView.scroller.fling(0, chartView.getPieRotation(), 0, value1, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                chartView.flingAnimator.setDuration((long) chartView.scroller.getDuration());
                chartView.flingAnimator.start();

                return true;
            default:
                return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Uses the same signed-magnitude rule on the scroll distance and subtracts the result from the
     * rotation. For example, an offset of (100, 0) and distance (0, -20) give -5, so the rotation
     * grows by 5; moves under 4 truncate to 0.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        switch (mode) {
            case 1:
                ChartData chartView = (ChartData) view;
                float circleX = (float) chartView.bounds.centerX();
                float circleY20 = (float) chartView.bounds.centerY();
                float touchX = e2.getX() - circleX;
                float touchY = e2.getY() - circleY20;
                float diagonalFling = (float) Math.sqrt((double) (distanceY * distanceY + distanceX * distanceX));
                float crossProduct = touchX * distanceY + -touchY * distanceX;
                int value1 = (int) (diagonalFling * Math.signum(crossProduct)) / 4;
                chartView.setPieRotation(chartView.getPieRotation() - value1);

                return true;
            default:
                return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
