/*
 * Acts only the first time the engine's dialog appears: it removes itself as the show listener, so
 * later shows skip it, then posts DispatchTask code 8 on the root view to run 500 ms later; errors
 * are logged.
 */
package app.live.ui;

import app.deviceinfo.CrashReporter;
import app.effects.DispatchTask;

import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final EngineHolder controller;
    public final boolean autoShow;

    public DialogShowListener(EngineHolder controller, boolean autoShow) {
        this.controller = controller;
        this.autoShow = autoShow;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        try {
            EngineHolder engine = this.controller;
            engine.dialog.setOnShowListener(null);
            engine.getRootView().postDelayed(new DispatchTask(this, 8), 500L);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
