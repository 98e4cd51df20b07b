/*
 * Switches the stored AUTOMATICALLY_PIN_CONTACTS setting on or off when its popup menu item is
 * chosen. The setting is read and written as a string through MainActivity.appState.callback, cast
 * to ImageLoader. After writing, it shows a toast naming the new state. Then it passes the same
 * menu and item to DrawerBaseActivity.updatePinMenuItem and refreshes the primary tags.
 */
package com.mobile.eris.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.eris.R;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

public final class MainMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Activity that shows the toast and refreshes its primary tags after each switch.
     */
    public final MainActivity mainActivity;
    /**
     * Popup menu handed to DrawerBaseActivity.updatePinMenuItem along with the clicked item.
     */
    public final PopupMenu menu;

    public MainMenuItemClickListener(MainActivity mainActivity, PopupMenu menu){
        this.mainActivity = mainActivity;
        this.menu         = menu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == R.id.ctx_menu_auto_pin_contact) {

            try {

                MainActivity versusActivity = (MainActivity)TaskHandler.getInstance().context;
                VersusRoundController appState = MainActivity.appState;
                // r is true only when the stored text is exactly "false". Any other value counts
                // as on and is switched off. For example, a missing value (null) gives r false, so
                // "false" is written.
                boolean r = "false".equals(((ImageLoader) appState.callback).getString("AUTOMATICALLY_PIN_CONTACTS"));
                MainActivity mainActivity = this.mainActivity;

                try{

                    if(r){
                        MainActivity versusActivity1 = (MainActivity)TaskHandler.getInstance().context;
                        ((ImageLoader) appState.callback).setString("AUTOMATICALLY_PIN_CONTACTS", "true");
                        mainActivity.showToast(AppUtils.getString(2131952318));
                    }
                    else{
                        MainActivity versusActivity1 = (MainActivity)TaskHandler.getInstance().context;
                        ((ImageLoader) appState.callback).setString("AUTOMATICALLY_PIN_CONTACTS", "false");
                        mainActivity.showToast(AppUtils.getString(2131952315));
                    }

                    PopupMenu menu = this.menu;
                    // Runs after the new value has been written, never before.
                    DrawerBaseActivity.updatePinMenuItem(menu, item);
                    mainActivity.refreshPrimaryTags();
                }
                catch(Exception e){
                    // Catches failures while writing the setting or updating the UI. The outer
                    // catch handles failures in the cast and lookup steps before it.
                    CrashReporter.instance.logError(e,true);
                }
            }
            catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }

        // False is returned for every item, including ones this listener ignores.
        return false;

    }
}
