/*
 * Handles a click on one of the three alignment buttons. It first clears the background of all
 * three buttons, then has TextStyleToolbar.setAlignment apply a gravity to the target overlay.
 * setAlignment highlights only the clicked view, and only when the target holds a text view, so at
 * most the pressed button ends up highlighted. Mode 0 applies center, 1 applies left, and any
 * other value applies right. Any exception is logged through the crash reporter and not rethrown.
 */
package media.edit;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;

// Handles the three text alignment buttons; mode picks center, left or right.
public final class AlignmentClickListener implements android.view.View.OnClickListener {

    public final int mode;
    public final TextStyleToolbar owner;
    /**
     * inflateToolbar passes the left, right and center buttons in that order. All three are
     * cleared on every click, whichever one was pressed.
     */
    public final ImageView firstButton;
    public final ImageView secondButton;
    public final ImageView thirdButton;
    /**
     * The overlay whose text gravity changes; it is passed through to setAlignment.
     */
    public final View target;

    public AlignmentClickListener(TextStyleToolbar owner, ImageView firstButton, ImageView secondButton, ImageView thirdButton, View target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                try {
                    // Clearing all three before setAlignment re-highlights the clicked one is what
                    // moves the highlight between buttons.
                    firstButton.setBackground(null);
                    secondButton.setBackground(null);
                    thirdButton.setBackground(null);
                    // Gravity.CENTER centers on both axes, while LEFT and RIGHT affect only the
                    // horizontal.
                    TextStyleToolbar.setAlignment(owner, view, target, Gravity.CENTER);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                try {
                    firstButton.setBackground(null);
                    secondButton.setBackground(null);
                    thirdButton.setBackground(null);
                    TextStyleToolbar.setAlignment(owner, view, target, Gravity.LEFT);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                try {
                    firstButton.setBackground(null);
                    secondButton.setBackground(null);
                    thirdButton.setBackground(null);
                    TextStyleToolbar.setAlignment(owner, view, target, Gravity.RIGHT);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
