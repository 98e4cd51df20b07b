/*
 * Passes one TileCell and the toggle's new checked state to the owner's publisher through
 * sendMatchEnd whenever the compound button changes; any exception is logged and swallowed, so the
 * UI callback never throws.
 */
package app.live.ui;

import app.deviceinfo.CrashReporter;
import app.game2.TileCell;

import android.widget.CompoundButton;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final EngineHolder controller;
    public final TileCell item;

    public CheckedChangeHandler(EngineHolder controller, TileCell item) {
        this.controller = controller;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            controller.owner.publisher.sendMatchEnd(item, isChecked);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
