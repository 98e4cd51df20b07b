/*
 * Lets a tile in the shared-content container be dragged and resized by editing its RelativeLayout
 * margins and size. attach measures the container and installs a touch dispatcher on the tile.
 * storeBounds keeps a baseline rect in the view's tag, and applyScale and isNearOriginalRect do
 * nothing until that rect is there. zoomTo and dragTo act on the target tile, and after each
 * change refreshLayout asks the layout manager to update that tile unless it is selected. select
 * marks one tile selected, or rearranges the tiles when there are only two.
 */
package R;

import android.graphics.Rect;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.dialog.TouchDispatcher;
import app.deviceinfo.CrashReporter;

/**
 * Provides pinch-to-resize and drag-to-move gesture handling for
 * the view tiles inside the broadcast container.
 * Also handles tile selection and zoom.
 */
public final class PipGestureController
{
    public LiveVideoBroadcastActivity activity;
    public float scale;
    public View target;
    /**
     * Captured once, from the first view passed to storeBounds, and never refreshed. As with every
     * rect here, left and top hold margins while right and bottom hold width and height, not edge
     * coordinates.
     */
    public Rect originalBounds;
    /**
     * Subtracted from touch positions in dragTo, so the tile moves relative to where it was
     * grabbed.
     */
    public int dragOffsetX;
    public int dragOffsetY;
    public int containerWidth;
    public int containerHeight;
    public ScaleGestureDetector scaleDetector;
    public LiveVideoLayoutManager viewState;


    public void attach(ListItemHolder holder)
    {
        scale = 1f;
        target = null;

        // Measured sizes are 0 until the container has been measured, so the bounds that dragTo
        // enforces are only meaningful when attach runs after layout.
        RelativeLayout container = activity.findViewById(R.id.place_for_speaker_shared_content);
        containerWidth = container.getMeasuredWidth();
        containerHeight = container.getMeasuredHeight();

        // Open profiles get the listener on the container, others on the item view. The tag is
        // cleared so that applyScale refuses the view until storeBounds sets a rect.
        if (holder.profile.isOpen())
        {
            holder.container.setTag(null);
            holder.container.setOnTouchListener(new TouchDispatcher(this, 6));
        }
        else
        {
            holder.itemView.setTag(null);
            holder.itemView.setOnTouchListener(new TouchDispatcher(this, 6));
        }
    }

    public void select(int viewId, boolean force)
    {
        if (viewState.tiles == null)
            return;

        ListItemHolder view = null;
        for (ListItemHolder holder : viewState.tiles)
        {
            if ((holder.itemView != null && holder.itemView.getId() == viewId) || (holder.container != null && holder.container.getId() == viewId))
            {
                view = holder;
                break;
            }
        }

        if (view != null)
        {
            // When there are exactly two tiles, an unchecked match is not selected unless force is
            // true; the tiles are rearranged instead.
            if (!force && !view.checked && viewState.tiles.size() == 2)
            {
                viewState.arrangeTiles(0);
                return;
            }

            for (ListItemHolder holder : viewState.tiles)
            {
                holder.selected = false;
            }

            view.selected = true;
            activity.getHandler().postDelayed(new UiTask(this, 0), 100);
        }
    }

    public void zoomTo(View view, boolean zoomIn)
    {
        storeBounds(view, true);
        // Current width divided by baseline width gives the present scale, which is then stepped
        // by 0.30: a baseline of 300 and a width of 390 give 1.3, and zooming in asks for 1.6,
        // that is 480 wide.
        float nowScale = (float)view.getLayoutParams().width / originalBounds.right;
        if (zoomIn)
            nowScale += 0.30f;
        else
            nowScale -= 0.30f;

        // Stepping down from 1.3 can land just under 1.0 in float math; snapping to 1.0 keeps the
        // resulting width from falling below the baseline, which applyScale would reject. Zooming
        // out from 1.0 gives 0.7 and is rejected.
        if (nowScale < 1.0f && nowScale > 0.99)
            nowScale = 1.0f;

        target = view;
        applyScale(nowScale);
    }

    public static void dragTo(PipGestureController controller, int x, int y)
    {
        if (controller.target == null)
            return;

        // Margins follow the touch less the drag offset, then are clamped so the tile stays inside
        // the measured container: with a container 1000 wide, a tile 300 wide, x 950 and offset
        // 20, leftMargin 930 becomes 700.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)controller.target.getLayoutParams();
        params.leftMargin = x - controller.dragOffsetX;
        params.topMargin = y - controller.dragOffsetY;

        // keep inside the container horizontally
        if (params.leftMargin < 0)
            params.leftMargin = 0;
        if (params.leftMargin > (controller.containerWidth - params.width))
            params.leftMargin = controller.containerWidth - params.width;
        // keep inside the container vertically
        if (params.topMargin < 0)
            params.topMargin = 0;
        if (params.topMargin > (controller.containerHeight - params.height))
            params.topMargin = controller.containerHeight - params.height;

        controller.target.setLayoutParams(params);

        controller.refreshLayout();
    }

    public boolean applyScale(float scaleDiff)
    {
        if (target == null || target.getTag() == null || !(target.getTag() instanceof Rect))
            return false;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)target.getLayoutParams();
        Rect rect = (Rect)target.getTag();
        // Limits the factor to the range 0.10 to 5.0 and applies it to the tag rect's width and
        // height; a result smaller than the baseline in either direction leaves the view unchanged
        // and returns false.
        float clampedScale = Math.max(0.10f, Math.min(scaleDiff, 5.0f));

        int w = (int)(rect.right * clampedScale);
        int h = (int)(rect.bottom * clampedScale);
        if (w < originalBounds.right || h < originalBounds.bottom)
            return false;

        int diffW = w - params.width;
        int diffH = h - params.height;
        params.width = w;
        params.height = h;
        // Margins shrink by the full growth, so the right and bottom edges stay put and the tile
        // grows up and to the left.
        params.leftMargin -= diffW;
        params.topMargin  -= diffH;

        target.setLayoutParams(params);

        refreshLayout();
        return true;
    }

    public void storeBounds(View view, boolean original)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        // Only the first call fills originalBounds. With original true, the view's tag becomes
        // that shared rect; otherwise it becomes a snapshot of the view's own current margins and
        // size.
        if (originalBounds == null)
        {
            originalBounds = new Rect();
            originalBounds.left = params.leftMargin;
            originalBounds.top = params.topMargin;
            originalBounds.right = params.width;
            originalBounds.bottom = params.height;
        }
        Rect rect;
        if (original)
            rect = originalBounds;
        else
        {
            rect = new Rect();
            rect.left = params.leftMargin;
            rect.top = params.topMargin;
            rect.right = params.width;
            rect.bottom = params.height;
        }
        view.setTag(rect);
    }

    public static boolean isNearOriginalRect(PipGestureController controller)
    {
        // True when margins, width and height are all within 15 px of the tagged rect; false when
        // there is no target or no Rect tag.
        final int Diff = 15;
        if (controller.target == null || controller.target.getTag() == null || !(controller.target.getTag() instanceof Rect))
            return false;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)controller.target.getLayoutParams();
        Rect rect = (Rect)controller.target.getTag();
        if (Math.abs(params.leftMargin - rect.left) < Diff &&
            Math.abs(params.topMargin - rect.top) < Diff &&
            Math.abs(params.width - rect.right) < Diff &&
            Math.abs(params.height - rect.bottom) < Diff)
        {
            return true;
        }
        return false;
    }

    public void refreshLayout()
    {
        try {
            if (viewState.tiles != null && viewState.tiles.size() > 0)
            {
                for (ListItemHolder holder : viewState.tiles)
                {
                    // Only the target tile is refreshed, and only when it is not the selected one.
                    if ((holder.itemView != null && holder.itemView.equals(target) && !holder.selected))
                    {
                        viewState.updateTileLayout(holder);
                    }
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
