/*
 * Maps each click to one of five screens or actions, chosen by the integer fixed at construction.
 * 0 and 1 open the user-update screen on tab 0 or tab 2, 2 opens VipActivity, and 3 hands the
 * activity to ImageLoader sharing. Any other value opens search settings with searchType "search".
 * Each branch catches its own exception and reports it to CrashReporter, so a failed launch does
 * not escape onClick.
 */
package com.mobile.eris.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Selects the branch onClick runs: 0 to 3 have their own cases, and every other value,
     * negatives included, goes to the search settings branch.
     */
    public final int action;
    public final MainActivity activity;

    public ActionClickListener3(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {

        switch (action){

            case 0:
                MainActivity mainActivity = this.activity;
                try{
                    Intent intent = new Intent(mainActivity.getApplicationContext(), UpdateUserActivity.class);
                    // UpdateUserActivity.onCreate reads this extra and setupTabs selects that tab,
                    // so 0 opens the first tab added there, the about fragment.
                    intent.putExtra("activeTabIndex", 0);
                    mainActivity.startActivity(intent);

                }catch (Exception e){
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.logError(e, true);
                }
                break;

            case 1:
                mainActivity = this.activity;
                try{
                    Intent intent = new Intent(mainActivity.getApplicationContext(), UpdateUserActivity.class);
                    // In UpdateUserActivity's tab order (about, location, photos, ...), index 2
                    // selects the photos fragment.
                    intent.putExtra("activeTabIndex", 2);
                    mainActivity.startActivity(intent);

                }catch (Exception e){
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.logError(e, true);
                }
                break;

            case 2:
                mainActivity = this.activity;
                try {
                    Context context = mainActivity.getApplicationContext();
                    Intent intent = new Intent(context, VipActivity.class);
                    mainActivity.startActivity(intent);

                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.logError(e, true);
                }
                break;

            case 3:
                try {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // This is the app.storage ImageLoader singleton; it receives the whole
                    // activity rather than a context.
                    imageLoader.handleSharing(activity);
                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.logError(e, true);
                }
                break;

            default:

                mainActivity = this.activity;
                try {
                    Context context = mainActivity.getApplicationContext();
                    Intent intent = new Intent(context, SearchSettingsActivity.class);
                    // This branch adds only the "search" searchType extra; it needs no tab index.
                    intent.putExtra("searchType", "search");
                    mainActivity.startActivity(intent);

                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.logError(e, true);
                }
        }

    }
}
