/*
 * Handles clicks in a PuzzleGame in one of two ways, chosen by mode. Mode 0 buys a letter: when
 * the clicked view has a tag, hints are on and the round is not over, it confirms the purchase for
 * the index stored on image, then shows the answer if the round has ended. Any other mode flips
 * the PUZZLE_TOUCH_POINT_ABOVE setting between "true" and "false" and redraws the touch-point icon
 * on image.
 */
package app.ui3;

import android.view.View;
import android.widget.ImageView;

import com.mobile.eris.activity.MainActivity;

import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

public final class ClickHandler4 implements View.OnClickListener {
    public final ImageView image;
    public final PuzzleGame owner;

    public final int mode;


    public ClickHandler4(PuzzleGame owner, ImageView image, int delay) {
        this.mode = delay;
        this.owner = owner;
        this.image = image;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                try {
                    Object result = view.getTag();

                    PuzzleGame game = this.owner;
                    if (result != null) {
                        WordGameBase controller = game.controller;
                        if (controller.hintsEnabled && !controller.isRoundOver()) {
                            // image must carry an Integer under the game's tagKey, or the cast
                            // fails and is logged.
                            controller.confirmLetterPurchase((Integer) image.getTag(game.tagKey.intValue()));
                        }
                    }

                    // Checked even when nothing was bought, so a click after the round ends still
                    // shows the answer.
                    if (game.controller.isRoundOver()) {
                        game.showAnswer(null, true);
                    }

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            default:
                try {
                    MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
                    ImageLoader configModel = (ImageLoader) mainActivity.services.settings;
                    // A missing or other value counts as false, so the first toggle stores "true".
                    boolean touchPointAbove = "true".equals(configModel.getValue("PUZZLE_TOUCH_POINT_ABOVE"));
                    configModel.putValue("PUZZLE_TOUCH_POINT_ABOVE", String.valueOf(!touchPointAbove));
                    this.owner.setTouchPointIcon(image, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }

    }
}
