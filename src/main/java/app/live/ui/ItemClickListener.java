/*
 * Opens a dialog for one weapon type. When checked is set it shows the trade dialog with a
 * CallbackHandler (code 17); otherwise it shows the quantity dialog with the weapon's price and
 * range. Both dialogs are keyed by the tag "W" and the enum constant's name, and both use the icon
 * from the owner's BitmapCache.
 */
package app.live.ui;

import app.deviceinfo.CrashReporter;
import app.game2.WeaponType;
import app.ui3.CallbackHandler;

import android.view.View;
import android.widget.TextView;

public final class ItemClickListener implements View.OnClickListener {
    public final boolean checked;
    public final TextView subtitleView;
    public final WeaponType item;
    public final EngineHolder controller;
    public final TextView titleView;

    public ItemClickListener(EngineHolder controller, boolean checked, WeaponType item, TextView titleView, TextView subtitleView) {
        this.controller = controller;
        this.checked = checked;
        this.item = item;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    public final void onClick(View view) {
        try {
            // checked is final, so each listener instance always opens the same one of the two
            // dialogs.
            if (this.checked) {
                CallbackHandler callback = new CallbackHandler(this, 17);
                EngineHolder engineHolder = this.controller;
                engineHolder.showTradeDialog("W", this.item.name(), engineHolder.owner.audioMixer.getWeaponIcon(this.item), callback);
                return;
            }

            EngineHolder engineHolder = this.controller;
            WeaponType attack = this.item;
            // Count is maxValue minus minValue, e.g. 10 and 2 give 8, while the price is sent
            // unchanged.
            engineHolder.showQuantityDialog("W", attack.name(), attack.price, attack.maxValue - attack.minValue, engineHolder.owner.audioMixer.getWeaponIcon(attack));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
