package R;

/**
 * One of the broadcast screen's toggled panels: the chat panel (hidden), the mic panel (shown),
 * the mute controller (mute active), the side panel (visible), the menu panel (showing), the
 * input panel (collapsed) and the next-match panel controller (active). Each keeps whether it is
 * on; its callers read and set that state under their own names, the second argument being the
 * caller's animate/notify flag, which is kept as given.
 */
public final class ScreenPanel {
    public boolean on;
    public boolean animate;

    private void set(boolean on, boolean animate) {
        this.on = on;
        this.animate = animate;
    }

    public boolean isHidden() { return on; }
    public void setHidden(boolean hidden, boolean animate) { set(hidden, animate); }

    public boolean isShown() { return on; }
    public void setShown(boolean shown, boolean animate) { set(shown, animate); }

    public boolean isMuteActive() { return on; }
    public void setMuteActive(boolean active, boolean animate) { set(active, animate); }

    public boolean isVisible() { return on; }
    public void setVisible(boolean visible) { set(visible, animate); }
    public void setVisible(boolean visible, boolean animate) { set(visible, animate); }

    public boolean isShowing() { return on; }
    public void setShowing(boolean showing, boolean animate) { set(showing, animate); }

    public boolean isCollapsed() { return on; }
    public void collapse(boolean collapsed, boolean animate) { set(collapsed, animate); }

    public boolean isActive() { return on; }
    public void setActive(boolean active, boolean animate) { set(active, animate); }

    // The next-match panel's mode (TaskHandler sets 2 after a media pick), kept as given.
    public int mode;
    // The status panel's update (CallbackHandler: 2 = upload state, off): its mode and whether it shows.
    public void update(int mode, boolean on) {
        this.mode = mode;
        this.on = on;
    }
    public void setMode(int mode, boolean animate) {
        this.mode = mode;
        this.animate = animate;
    }
}
