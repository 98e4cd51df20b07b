/*
 * Handles view clicks for several screens with one listener class. The integer mode set at
 * construction picks the branch in onClick, and target holds the object that branch casts and acts
 * on. A mode must be paired with a target of the type that branch expects. Otherwise a
 * ClassCastException is thrown, which some branches catch and log while others let it propagate.
 * Branches that request permissions hand this listener to ActivityCallbackDispatcher with a
 * further code, so the result returns through that dispatcher.
 */
package com.mobile.eris.activity;

import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.deviceinfo.CrashReporter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.storage.ImageLoader;
import app.theme.AppTheme;

public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 8 have their own case, and any other value falls
     * to the default, which treats target as a VipActivity.
     */
    public final int mode;
    /**
     * Object acted on by the chosen branch; its runtime type must match what that mode casts to,
     * except in mode 7, which does not read it.
     */
    public final Object target;

    public ActivityClickListener(final Object _owner,
                                 final int mode) {
        super();
        this.mode = mode;
        this.target = _owner;
    }

    /**
     * Fixes mode 1 and stores only the text view as target; mode 1 hides that view when no call is
     * running.
     */
    public ActivityClickListener(ChatActivity owner,
                                 TextView _textview) {
        super();
        this.mode = 1;
        this.target = _textview;
    }

    @Override
    public final void onClick(final View _view) {
        Object _owner;
        switch (this.mode) {
            case 0: {
                try {
                    // A wrong target type or a null snackbar is caught here and logged with false
                    // as the second argument, unlike most branches.
                    _owner = this.target;
                    ((BaseActivity) _owner).snackbar.dismiss();
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                break;
            }
            case 1: {
                // rejoins a running call, or hides the indicator when there is none
                _owner = this.target;
                try {
                    int v0 = ChatActivity.DEFAULT_CODE;
                    final MediaCallActivity _activity3 = (MediaCallActivity) ActivityTracker.findActivity(MediaCallActivity.class);
                    boolean v1 = true;

                    // A call counts as running only if a MediaCallActivity is tracked and its
                    // finishing flag is false.
                    if (_activity3 == null || _activity3.finishing) {
                        v1 = false;
                    }

                    if (v1) {
                        // The returned instance is not used; getInstance is called only for
                        // whatever effect it has before the static startMediaCall runs.
                        TaskHandler.getInstance();
                        TaskHandler.startMediaCall(null, "CRV", true);
                    } else {
                        ((TextView) _owner).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 2: {
                ((ExternalMediaActivity) this.target).finish();
                break;
            }
            case 3: {
                int flag = GroupActivity.flag;
                final GroupActivity _owner2 = (GroupActivity) this.target;
                // Permissions are requested only when validateField accepts the "text_groupPhoto"
                // field; otherwise the click does nothing.
                if (_owner2.validateField("text_groupPhoto")) {
                    String[] strings = new String[]{
                            "android.permission.CAMERA",
                            "android.permission.READ_EXTERNAL_STORAGE"
                    };
                    // The permission result comes back through ActivityCallbackDispatcher with
                    // code 1 and this listener as its owner.
                    _owner2.requestPermission(strings, new ActivityCallbackDispatcher(this, 1));
                }
                break;
            }
            case 4: {
                try {
                    final InfoActivity _infoActivity = (InfoActivity) this.target;
                    try {
                        ((ImageLoader) MainActivity.appState.activityRef).execute(_infoActivity, 60, true);
                    } catch (Throwable throwable) {
                        CrashReporter.instance.logError(throwable, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }

            case 5: {
                ((LiveVideoEndActivity) this.target).finish();
                break;
            }

            case 6: {
                ((MediaPlayerActivity) this.target).finish();
                break;
            }
            case 7: {
                try {
                    // Asks whichever activity is on top of the tracker for camera access, with the
                    // result routed through ActivityCallbackDispatcher code 9.
                    ActivityTracker.getTopActivity().requestPermission(new String[]{"android.permission.CAMERA"}, new ActivityCallbackDispatcher(this, 9));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 8: {
                // stores the chosen theme and restarts the theme screen
                final BaseActivity _themeActivity = ((ThemeListAdapter) this.target).activity;
                try {
                    final AppTheme theme = (AppTheme) _view.getTag();
                    // Creates the shared preference store on first use so the putString below has
                    // a store to write to.
                    if (AppTheme.prefs == null) {
                        AppTheme.prefs = new ImageLoader(_themeActivity);
                    }
                    // Persists the theme by name under "default_theme_id" before the screen is
                    // restarted.
                    AppTheme.prefs.putString("default_theme_id", theme.name);
                    final Intent v0_1 = new Intent(_themeActivity, ThemeActivity.class);
                    v0_1.addFlags(67108864);
                    v0_1.addFlags(268435456);
                    // The extra is the string "true", not a boolean, so a reader must fetch it as
                    // a string.
                    v0_1.putExtra("themeChanged", "true");
                    _themeActivity.startActivity(v0_1);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }

                return;
            }

            // Any mode outside 0 to 8 lands here and closes a VipActivity target.
            default: {
                int state = VipActivity.INITIAL_PAGE;
                ((VipActivity) this.target).finish();
                return;
            }
        }
    }
}
