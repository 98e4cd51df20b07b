package app.broadcast.seats;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.DatePickerFragment;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;

public final class ViewTouchListener implements View.OnTouchListener {
    public final int mode;
    /**
     * ParticipantGrid in mode 0 and BaseActivity in mode 1; payload holds the matching
     * ItemViewHolder or DatePickerFragment.
     */
    public final Object target;
    public final Object payload;

    public ViewTouchListener(DatePickerFragment datePicker, BaseActivity activity) {
        mode = 1;
        payload = datePicker;
        this.target = activity;
    }

    public ViewTouchListener(ParticipantGrid controller, ItemViewHolder room) {
        mode = 0;
        this.target = controller;
        payload = room;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (mode) {
            case 0:
                ItemViewHolder holder = (ItemViewHolder) payload;
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int measuredWidth = holder.root.getMeasuredWidth();
                        int measuredHeight = holder.root.getMeasuredHeight();
                        Point point = AppUtils.getScreenLocation(holder.root);
                        // The inset is a fifth of the width on all four sides, the vertical ones
                        // too. Example: a 200 by 300 item at screen x 10, y 20 gets an inset of
                        // 40, so a release must fall strictly between x 50 and 170 and between y
                        // 60 and 280.
                        int inset = measuredWidth / 5;
                        // Only taps inside the inner area of the item open the menu
                        if (event.getRawX() > point.x + inset && event.getRawX() < point.x + measuredWidth - inset && event.getRawY() > point.y + inset && event.getRawY() < point.y + measuredHeight - inset) {
                            ((ParticipantGrid) target).showUserMenu(holder.model.profile, holder.root);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return true;
            default:
                DatePickerFragment picker = (DatePickerFragment) payload;
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The isAdded check keeps a touch from showing the same picker fragment
                        // while it is already added.
                        if (!picker.isAdded()) {
                            picker.show(((BaseActivity) target).getSupportFragmentManager(), "date_picker");
                        }
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return true;
        }
    }
}
