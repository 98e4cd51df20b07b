/*
 * Turns a pick in the streaming filter popup menu into a call to
 * StreamTabController.INSTANCE.startStreaming with four boolean flags. The premium, self, public
 * and last items each set exactly one flag, in the first, second, third and fourth position. The
 * diff item passes all four as false. Each call is guarded on its own, so a failure is sent to
 * CrashReporter and the menu keeps working.
 */
package com.mobile.eris.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.eris.R;
import app.deviceinfo.CrashReporter;
import R.StreamTabController;

public final class FilterMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            // The diff filter is the only one that sets no flag, so startStreaming gets false,
            // false, false, false.
            case R.id.ctx_menu_streaming_filter_diff: {
                try{
                    StreamTabController.INSTANCE.startStreaming(false, false, false, false);
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case R.id.ctx_menu_streaming_filter_last: {
                try{
                    StreamTabController.INSTANCE.startStreaming(false, false, false, true);
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case R.id.ctx_menu_streaming_filter_premium: {
                try{
                    StreamTabController.INSTANCE.startStreaming(true, false, false, false);
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case R.id.ctx_menu_streaming_filter_self: {
                try{
                    StreamTabController.INSTANCE.startStreaming(false, true, false, false);
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case R.id.ctx_menu_streaming_filter_public: {
                try{
                    StreamTabController.INSTANCE.startStreaming(false, false, true, false);
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
        }

        // False is returned for every item, matched or not, so the click is never reported as
        // consumed.
        return false;
    }
};
