/*
 * Passes a toolbar toggle, with the toggled view and its new visibility, on to the media editor's
 * showPopup. Each toggle casts the host controller's context to BaseActivity. The popup call is
 * made only when that activity is a UMediaEditActivity; otherwise the toggle is dropped.
 */
package media.edit;

import android.view.View;

import app.deviceinfo.SceneController;
import app.draw.toolbar.ToggleListener;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.UMediaEditActivity;

// Every mode forwards the toggle to the media editor, if that is the current activity.
public final class ActivityEventRelay implements ToggleListener {

    /**
     * Fixed at construction. Every branch of onToggled runs the same steps, so the value does not
     * change behaviour.
     */
    public final int mode;
    public final SceneController host;

    public ActivityEventRelay(SceneController host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onToggled(View v, boolean isVisible) {
        switch (mode) {
            case 0: {
                // Casting the context throws ClassCastException if it is not a BaseActivity.
                // Nothing in this method catches it.
                BaseActivity activity = (BaseActivity) host.context;
                if (activity instanceof UMediaEditActivity) {
                    ((UMediaEditActivity) activity).showPopup(v, isVisible);
                }
                return;
            }
            case 1: {
                BaseActivity activity = (BaseActivity) host.context;
                if (activity instanceof UMediaEditActivity) {
                    ((UMediaEditActivity) activity).showPopup(v, isVisible);
                }
                return;
            }
            case 2: {
                BaseActivity activity = (BaseActivity) host.context;
                if (activity instanceof UMediaEditActivity) {
                    ((UMediaEditActivity) activity).showPopup(v, isVisible);
                }
                return;
            }
            default: {
                BaseActivity activity = (BaseActivity) host.context;
                if (activity instanceof UMediaEditActivity) {
                    ((UMediaEditActivity) activity).showPopup(v, isVisible);
                }
                return;
            }
        }
    }
}
