package app.media;

import R.ChatOverlayPanel;

import app.deviceinfo.CrashReporter;

/**
 * Runs once a live chat's message list has been given a new height (kind 2): the list is brought
 * back to its last message, whatever the time of the last scroll. With jump set (the keyboard
 * resized the list) it jumps there; otherwise it scrolls smoothly when near.
 */
public final class ListLayoutTask implements Runnable {
    public final int kind;
    public final ChatOverlayPanel panel;
    public final boolean jump;

    public ListLayoutTask(int kind, ChatOverlayPanel panel, boolean jump) {
        this.kind = kind;
        this.panel = panel;
        this.jump = jump;
    }

    @Override
    public void run() {
        if (kind != 2) {
            return;
        }
        try {
            panel.scrollToBottom(jump, false, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
