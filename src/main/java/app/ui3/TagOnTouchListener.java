/*
 * Marks a WordGameManager view with the tag "clicked" on touch-down: kind 0 marks messageView and
 * any other kind marks timerInput. The tag goes on the manager's view, not on the touched view
 * passed in.
 */
package app.ui3;

import android.view.MotionEvent;
import android.view.View;

public final class TagOnTouchListener implements View.OnTouchListener {
    public final int kind;
    public final WordGameManager owner;

    public TagOnTouchListener(WordGameManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0: {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    owner.messageView.setTag("clicked");
                }
                // Returning false leaves the event unconsumed, so the view keeps its normal focus,
                // click and text handling.
                return false;
            }
            default: {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    owner.timerInput.setTag("clicked");
                }
                return false;
            }
        }
    }
}
