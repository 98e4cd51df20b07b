package app.media;

/**
 * Holds a live chat panel (an R.ChatOverlayPanel) for TaskRunnable kind 24, which refreshes the
 * panel's message list on the UI thread.
 */
public final class ChatPanelHolder {
    public final Object panel;

    public ChatPanelHolder(Object panel) {
        this.panel = panel;
    }
}
