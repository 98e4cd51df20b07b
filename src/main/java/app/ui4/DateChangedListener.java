package app.ui4;

import android.widget.DatePicker;

/**
 * Records the date picked in the fragment's own picker as the fragment's text ("day/month/year",
 * months counted from 1), which the confirm button then passes on.
 */
public final class DateChangedListener implements DatePicker.OnDateChangedListener {
    public final DatePickerFragment fragment;

    public DateChangedListener(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        fragment.year = year;
        fragment.month = month;
        fragment.day = dayOfMonth;
        fragment.dateText = dayOfMonth + "/" + (month + 1) + "/" + year;
    }
}
