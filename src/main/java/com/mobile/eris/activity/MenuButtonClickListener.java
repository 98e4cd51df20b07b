/*
 * Opens its popup menu when the attached view is clicked and logs any failure to CrashReporter.
 * The case for index 0 and the default case run the same code, so index does not change what a
 * click does.
 */
package com.mobile.eris.activity;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.CrashReporter;

public final class MenuButtonClickListener implements View.OnClickListener {

    public final int index;
    public final PopupMenu menu;

    public MenuButtonClickListener(PopupMenu menu, int index){
        this.index = index;
        this.menu  = menu;
    }

    @Override
    public final void onClick(View view) {

        switch (this.index) {
            case 0: {
                try{
                    this.menu.show();
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            default: {
                try{
                    this.menu.show();
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
        }
    }
}
