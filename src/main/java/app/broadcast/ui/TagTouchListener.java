/*
 * Arms an input for InputWatcher, whose "clicked" test must pass before it reacts to any text. The
 * mode chooses which key, tag_last_value, tag_last_value_custom_game or tag_last_value_game_setup,
 * holds the saved text.
 */
package app.broadcast.ui;

import app.deviceinfo.CrashReporter;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.R;

/** On the first touch, remembers the current text and marks the view as touched by the user. */
public final class TagTouchListener implements View.OnTouchListener {
    /**
     * 0, 1 or any other value; chooses the tag key for the saved text.
     */
    public final int mode;
    public final AppCompatEditText input;

    public TagTouchListener(AppCompatEditText appCompatEditText, int i) {
        this.mode = i;
        this.input = appCompatEditText;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                try {
                    // Later events of the same gesture are ignored.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // The default tag is null only before the first touch, since the next line
                        // sets it, so the text is saved once and later touches keep the first
                        // copy.
                        if (view.getTag() == null) {
                            view.setTag(R.id.tag_last_value, this.input.getText().toString());
                        }
                        // This is the flag InputWatcher requires before reacting to text changes.
                        view.setTag("clicked");
                    }
                    // Returning false leaves the event unconsumed, so the EditText still handles
                    // focus and cursor placement.
                    return false;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return false;
                }
            // Same as mode 0 but saves under tag_last_value_custom_game.
            case 1:
                try {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (view.getTag() == null) {
                            view.setTag(R.id.tag_last_value_custom_game, this.input.getText().toString());
                        }
                        view.setTag("clicked");
                    }
                    return false;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return false;
                }
            // Same as mode 0 but saves under tag_last_value_game_setup.
            default:
                try {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (view.getTag() == null) {
                            view.setTag(R.id.tag_last_value_game_setup, this.input.getText().toString());
                        }
                        view.setTag("clicked");
                    }
                    return false;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return false;
                }
        }
    }
}
