/*
 * Turns a click on one emoji button into a call to LiveOverlayController.handleEntryTap with that
 * emoji's name, passing along the helper, overlay and container given at construction. The index
 * fixed at construction picks the name. Every call is wrapped, so a failure is logged instead of
 * reaching the click dispatcher.
 */
package app.ui3;

import android.view.View;
import android.view.ViewGroup;

import app.deviceinfo.CrashReporter;
import game.board.TooltipOverlay;

public final class EmojiClickListener2 implements View.OnClickListener {

    /**
     * The overlay and container are passed through unchanged; this class only hands them on.
     */
    public final TooltipOverlay target;
    public final ViewGroup container;
    public final LiveOverlayController helper;
    /**
     * Indexes 0 to 5 map to angry, shocked, clap, laughemoji, loveheart and fearemoji; any other
     * value, such as 6 or -1, falls to cryemoji.
     */
    public final int emojiIndex;

    public EmojiClickListener2(LiveOverlayController helper, TooltipOverlay target, ViewGroup container, int emojiIndex) {
        this.emojiIndex = emojiIndex;
        this.helper = helper;
        this.target = target;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns right after its call, so exactly one name is sent per click.
        switch (this.emojiIndex) {
            case 0:
                try {
                    LiveOverlayController.handleEntryTap(this.helper, this.target, this.container, "angry");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    LiveOverlayController.handleEntryTap(this.helper, this.target, this.container, "shocked");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 2:
                try {
                    LiveOverlayController.handleEntryTap(this.helper, this.target, this.container, "clap");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 3:
                try {
                    LiveOverlayController.handleEntryTap(this.helper, this.target, this.container, "laughemoji");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 4:
                try {
                    LiveOverlayController.handleEntryTap(this.helper, this.target, this.container, "loveheart");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 5:
                try {
                    LiveOverlayController.handleEntryTap(this.helper, this.target, this.container, "fearemoji");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            // The default case also takes out-of-range indexes, so every click sends some name.
            default:
                try {
                    LiveOverlayController.handleEntryTap(this.helper, this.target, this.container, "cryemoji");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }
    }
}
