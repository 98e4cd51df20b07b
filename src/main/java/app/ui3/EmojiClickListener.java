/*
 * Click handler for an emoji button. It passes the game, the tooltip overlay and the frame to
 * WordGameBase.cycleLetterTag together with an emoji name chosen by the int field named layout.
 * Values 0 to 5 each pick one fixed name, and any other value, negative ones included, falls
 * through to "cryemoji". The field names do not match their roles: mode holds the game and layout
 * holds the selector. Any exception thrown by cycleLetterTag is logged, not passed on.
 */
package app.ui3;

import android.view.View;
import android.widget.FrameLayout;

import app.deviceinfo.CrashReporter;
import game.board.TooltipOverlay;

public final class EmojiClickListener implements View.OnClickListener {
    public final FrameLayout dialog;
    public final int layout;
    public final WordGameBase mode;
    public final TooltipOverlay owner;

    public EmojiClickListener(WordGameBase mode, TooltipOverlay owner, FrameLayout dialog, int layout) {
        this.layout = layout;
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        try {
            switch(this.layout) {
                case 0: {
                    WordGameBase.cycleLetterTag(this.mode, this.owner, this.dialog, "angry");
                    return;
                }
                case 1: {
                    WordGameBase.cycleLetterTag(this.mode, this.owner, this.dialog, "shocked");
                    return;
                }
                case 2: {
                    WordGameBase.cycleLetterTag(this.mode, this.owner, this.dialog, "clap");
                    return;
                }
                case 3: {
                    WordGameBase.cycleLetterTag(this.mode, this.owner, this.dialog, "laughemoji");
                    return;
                }
                case 4: {
                    WordGameBase.cycleLetterTag(this.mode, this.owner, this.dialog, "loveheart");
                    return;
                }
                case 5: {
                    WordGameBase.cycleLetterTag(this.mode, this.owner, this.dialog, "fearemoji");
                    return;
                }
                default: {
                    WordGameBase.cycleLetterTag(this.mode, this.owner, this.dialog, "cryemoji");
                }
            }
        }
        catch(Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
