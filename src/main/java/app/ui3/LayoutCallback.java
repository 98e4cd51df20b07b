/*
 * Places a loaded RelativeLayout, taken from the first callback argument, into the held
 * LinearLayout after making it visible. Code 0 replaces the layout's children with it and lets
 * exceptions escape. Any other code appends it and logs failures. Null args skip both paths, and
 * failed loads are ignored.
 */
package app.ui3;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.ui4.LoadCallback;

public final class LayoutCallback implements LoadCallback {
    public final int type;
    public final LinearLayout layout;

    public LayoutCallback(LinearLayout layout, int type) {
        this.type = type;
        this.layout = layout;
    }

    private final void failedForReplace(Object... args) {
    }

    private final void failedForAppend(Object... args) {
    }

    @Override
    public final void onFailed(Object... args) {
        int type = this.type;
    }

    @Override
    public final void onSuccesfull(Object... args) {
        switch (this.type) {
            case 0:
                if (args != null) {
                    RelativeLayout relativeLayout = (RelativeLayout) args[0];
                    relativeLayout.setVisibility(View.VISIBLE);
                    // Clearing first leaves the new view as the only child.
                    this.layout.removeAllViews();
                    ViewHelper.addViewQuietly(this.layout, relativeLayout);
                }
                break;
            default:
                if (args != null) {
                    try {
                        RelativeLayout relativeLayout = (RelativeLayout) args[0];
                        relativeLayout.setVisibility(View.VISIBLE);
                        ViewHelper.addViewQuietly(this.layout, relativeLayout);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                break;
        }
    }
}
