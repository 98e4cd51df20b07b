/*
 * Shows the placeholder and close button only while the search field lacks focus. Losing focus
 * also empties the field, clears the loader's viewer-name filter and cancels its refresh timer.
 */
package app.ui2;

import android.view.View;
import android.widget.EditText;

import app.deviceinfo.CrashReporter;

import java.util.Timer;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final View placeholderView;
    public final View closeButton;
    public final EditText inputField;
    public final StoryFeedLoader controller;

    public SearchFocusListener(StoryFeedLoader controller, View placeholderView, View closeButton, EditText inputField)
    {
        this.controller = controller;
        this.placeholderView = placeholderView;
        this.closeButton = closeButton;
        this.inputField = inputField;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        try
        {
            this.placeholderView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            this.closeButton.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            // Only focus loss resets state; gaining focus changes visibility and nothing else.
            if (!hasFocus)
            {
                this.inputField.setText(null);
                this.controller.viewerName = null;

                Timer timer = this.controller.refreshTimer;
                if (timer != null)
                    timer.cancel();
            }
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
