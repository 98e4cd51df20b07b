/*
 * On a click, takes the app bar of the shared TitleBarController, reads the AppBarLayout.Behavior
 * from its CoordinatorLayout layout params and passes it to applyOffset with offset 0. Any
 * exception is logged through CrashReporter instead of leaving the click handler.
 */
package app.ui2;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.deviceinfo.CrashReporter;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarExpandClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        TitleBarController titleBar = TitleBarController.getInstance();
        try
        {
            // The cast needs appBar to sit inside a CoordinatorLayout; otherwise the
            // ClassCastException lands in the catch.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) titleBar.appBar.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
            // With no behavior attached, the click does nothing.
            if (behavior != null)
            {
                titleBar.applyOffset(behavior, 0);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
