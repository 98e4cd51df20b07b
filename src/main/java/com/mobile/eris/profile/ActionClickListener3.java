/*
 * Dispatches a view click to one of several actions chosen by an integer code fixed at
 * construction, and casts the stored target to the type that code expects. Codes 0 to 5 confirm a
 * profile selection, toggle carousel auto-scroll, show a popup menu, move a profile pager to the
 * page stored in the clicked view's tag, finish a relation list screen, or forward the click to a
 * labelled text view. Any other code asks the top activity for camera and storage permissions.
 * Most branches log failures to the crash reporter instead of throwing them.
 */
package com.mobile.eris.profile;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.CrashReporter;
import app.live.overlay.ReactionOverlay;
import app.ui4.ActivityTracker;

import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.custom.TextWithLabel;

public final class ActionClickListener3 implements View.OnClickListener
{

    /**
     * Selects the branch in onClick. The target's runtime type must match what that branch casts
     * to; a mismatch throws ClassCastException, which is logged in every branch except codes 0 and
     * 4.
     */
    public final int action;
    public final Object target;

    public ActionClickListener3(Object obj, int i)
    {
        action = i;
        target = obj;
    }

    @Override
    public final void onClick(View v)
    {
        switch(action) {
        case 0:
            ProfileSelectDialog.showConfirmDialog((ProfileSelectDialog)target);
            return;

        case 1:
            try {
                ProfileCarouselIndicator carousel = (ProfileCarouselIndicator)target;
                // Setting isRunning first makes the next click take the stopAutoScroll branch.
                // Position and scrollState both start from the pager's current page, so scrolling
                // begins from the visible item.
                if (!carousel.isRunning) {
                    try {
                        carousel.isRunning = true;
                        carousel.scrollState = carousel.position = carousel.viewPager.getCurrentItem();
                        carousel.indicator.setImageResource(2131231412);
                        Handler handler = carousel.handler;
                        // Without a handler the flag is still set and the icon still changes, but
                        // nothing is posted.
                        if (handler != null) {
                            handler.postDelayed(carousel.autoScrollRunnable, 0L);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } else {
                    carousel.stopAutoScroll();
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return;

        case 2:
            try {
                PopupMenu popupMenu = (PopupMenu)target;
                popupMenu.show();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return;

        case 3:
            try {
                PersonProfile profile = (PersonProfile)((ReactionOverlay)target).store;
                // The page index comes from a tag on the clicked view. A missing tag unboxes null
                // and throws, and that error is logged.
                profile.pager.setCurrentItem(((Integer)v.getTag(2131364409)).intValue());
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return;

        case 4:
            ((RelationListActivity)target).finish();
            return;

        case 5:
            try {
                TextWithLabel textWithLabel = (TextWithLabel)target;
                textWithLabel.performClick();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return;

        default:
            try {
                String[] permissions = new String[2];
                permissions[0] = "android.permission.CAMERA";
                permissions[1] = "android.permission.READ_EXTERNAL_STORAGE";
                // Kind 3 sends the permission result to the default branch of
                // SettingsChangeListener2.onAction. That branch reads this listener's target as a
                // MediaListAdapter and opens the media picker.
                ActivityTracker.getTopActivity().requestPermission(permissions, new SettingsChangeListener2(this, 3));
            } catch (Throwable e) {
                CrashReporter.instance.logError(e, true);
            }
            return;
        }
    }
}
