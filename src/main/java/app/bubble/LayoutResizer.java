/*
 * Sizes the level's content panel to the full screen width and to the height left after the
 * header, toolbar and footer, then sets the side panel width from the store. Measured heights are
 * read when this runs, so a view that has not been measured yet counts as 0.
 */
package app.bubble;

import android.view.View;
import android.widget.LinearLayout;

import app.deviceinfo.CrashReporter;

final public class LayoutResizer implements Runnable {
    final public LevelController owner;
    final public View panel;
    final public LinearLayout header;
    final public LinearLayout toolbar;
    final public View footer;
    final public View sidebar;

    public LayoutResizer(LevelController store, View content, LinearLayout headerLayout, LinearLayout toolbarLayout, View footerView, View sidePanel) {
        this.owner = store;
        this.panel = content;
        this.header = headerLayout;
        this.toolbar = toolbarLayout;
        this.footer = footerView;
        this.sidebar = sidePanel;
    }

    @Override
    public final void run() {
        try {
            this.panel.getLayoutParams().width = this.owner.screenSize.x;
            // With screenSize.y 1920 and measured heights 200, 150 and 170, the panel gets 1920 −
            // 520 = 1400 pixels.
            this.panel.getLayoutParams().height = this.owner.screenSize.y - this.header.getMeasuredHeight() - this.toolbar.getMeasuredHeight() - this.footer.getMeasuredHeight();
            // Setting the params object again is what requests a new layout; changing width and
            // height alone does not.
            this.panel.setLayoutParams(this.panel.getLayoutParams());
            this.sidebar.getLayoutParams().width = this.owner.sidePanelWidth;
            this.sidebar.setLayoutParams(this.sidebar.getLayoutParams());
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
