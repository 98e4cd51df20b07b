/*
 * Copies the source view's current pixel width and height into the layout params of both the grid
 * and the target view. It then reapplies those params so each view lays out again at the new size.
 * If it runs before the source is laid out, the source reports 0 and both views are set to size 0.
 * Both switch branches do the same work; mode only selects the branch.
 */
package overlay;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.widget.GridView;

/**
 * Resizes the grid and the target view to the size of the source view.
 */
public final class VisibilityUpdater implements Runnable {


    public final View sourceView;
    public final View targetView;
    public final GridView gridView;
    public final int mode;

    /**
     * The argument order is grid, source, target, then mode.
     */
    public VisibilityUpdater(GridView gridView, View view, View newView, int i) {
        mode = i;
        this.gridView = gridView;
        this.sourceView = view;
        this.targetView = newView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                View target = this.targetView;
                View grid = this.gridView;
                View source = this.sourceView;
                try {
                    // setLayoutParams is called after changing the params so the new size is
                    // applied, e.g. a 720x400 source makes both views 720x400.
                    grid.getLayoutParams().width = source.getWidth();
                    grid.getLayoutParams().height = source.getHeight();
                    grid.setLayoutParams(grid.getLayoutParams());
                    target.getLayoutParams().width = source.getWidth();
                    target.getLayoutParams().height = source.getHeight();
                    target.setLayoutParams(target.getLayoutParams());
                    return;
                } catch (Exception e) {
                    // Failures such as a view without layout params are logged with false and
                    // swallowed, leaving any sizes already applied in place.
                    CrashReporter.instance.logError(e, false);
                    return;
                }
            }
            default: {
                View target = this.targetView;
                View grid = this.gridView;
                View source = this.sourceView;
                try {
                    grid.getLayoutParams().width = source.getWidth();
                    grid.getLayoutParams().height = source.getHeight();
                    grid.setLayoutParams(grid.getLayoutParams());
                    target.getLayoutParams().width = source.getWidth();
                    target.getLayoutParams().height = source.getHeight();
                    target.setLayoutParams(target.getLayoutParams());
                    return;
                } catch (Exception e) {
                    // This branch behaves the same as case 0: errors are logged with false and
                    // swallowed.
                    CrashReporter.instance.logError(e, false);
                    return;
                }
            }
        }
    }
}
