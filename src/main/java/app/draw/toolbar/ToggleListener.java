/*
 * Declares a single-method callback that receives a view and a boolean state.
 */
package app.draw.toolbar;

import android.view.View;

public interface ToggleListener {

    void onToggled(final View view, boolean state);
}
