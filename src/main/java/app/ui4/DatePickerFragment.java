/*
 * Builds the date picker dialog once per fragment and caches it in dialog, so later onCreateDialog
 * calls return the same instance. It seeds year, month and day from selectedDate or the current
 * date. It then limits the picker to either an adult age range or the coming year, and wires
 * DatePickerClickListener to both buttons. If building the custom layout fails, a platform
 * DatePickerDialog with a DateCallback is used instead.
 */
package app.ui4;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.streaming.mux.TaskHandler;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {
    /**
     * Starting date for the picker, with null meaning the current date. The confirm button
     * replaces it with the parsed text as a Timestamp.
     */
    public Date selectedDate = null;
    /**
     * Receiver and method that are invoked reflectively with the date text on confirm. They are
     * also handed to the fallback dialog's DateCallback.
     */
    public Object target;
    public Method callback;
    public Dialog dialog = null;
    /**
     * When this is still null on confirm, the text is composed from day, month and year.
     */
    public String dateText = null;
    /**
     * These defaults are overwritten in onCreateDialog before use. month holds the zero-based
     * Calendar value.
     */
    public int year = 1996, month = 1, day = 1;
    /**
     * When true, the picker range uses offsets of -90 and -18 years from DateUtils.addYears.
     * Otherwise it runs from addDays(1) to addDays(365).
     */
    public boolean adultRange = false;
    public boolean showAgeNotice;
    public final Object lock = new Object();

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The lock makes concurrent calls share one build. The null check returns the cached
        // dialog, so the layout and listeners are created only once per fragment.
        synchronized (lock) {
            try {
                Dialog dialog = this.dialog;
                if (dialog != null) {
                    return dialog;
                }
                final Calendar calendar = Calendar.getInstance();

                Date selectedDate = this.selectedDate;
                if (selectedDate != null) {
                    calendar.setTime(selectedDate);
                }
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);


                // The task handler's context is cast to MainActivity to inflate the layout. Any
                // other context type throws here and lands in the fallback branch below.
                Object activity = TaskHandler.getInstance().context;

                final View dialogLayout = ((MainActivity) activity).getViewFromLayout(Integer.valueOf(2131558664), null);

                final DatePicker datePicker = (DatePicker) dialogLayout.findViewById(R.id.datePicker);

                // Failures while filling the age notice are logged and skipped, so the picker
                // itself still shows.
                if (showAgeNotice) {
                    try {
                        TextView tvAgeNotice = (TextView) dialogLayout.findViewById(2131363397);
                        View vAgeNotice = dialogLayout.findViewById(R.id.view_age_explain);

                        tvAgeNotice.setText(
                                AppUtils.getString(2131951751, String.valueOf(18)));
                        vAgeNotice.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }

                if (adultRange) {
                    datePicker.setMinDate(DateUtils.addYears(-90).getTime());
                    datePicker.setMaxDate(DateUtils.addYears(-18).getTime());
                } else {
                    datePicker.setMinDate(DateUtils.addDays(1).getTime());
                    datePicker.setMaxDate(DateUtils.addDays(365).getTime());
                }

                // show the selected date, or today if none is set
                datePicker.init(year, month, day, new DateChangedListener(this));
                // These values are read back from the picker so the fields hold what it actually
                // shows. That can differ from the seed when the seed lies outside the allowed
                // range, and confirming without touching the picker then reports the shown date.
                year = datePicker.getYear();
                month = datePicker.getMonth();
                day = datePicker.getDayOfMonth();

                final FragmentActivity context = getActivity();
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(context, 2132017548);

                // The positive button gets mode 1, which reports and stores the date. The negative
                // button gets mode 0, which only dismisses.
                builder.setPositiveButton(
                        AppUtils.getString(2131952469),
                        new DatePickerClickListener(this, 1))

                        .setNegativeButton(
                                AppUtils.getString(2131952460),
                                new DatePickerClickListener(this, 0));

                builder.setView(dialogLayout);
                this.dialog = builder.create();
            } catch (Exception e) {
                // Fallback path: the platform dialog receives the last year, month and day held in
                // the fields. These may be the class defaults or values set partway through the
                // failed build.
                CrashReporter.instance.logError(e, true);
                getActivity();
                DateCallback callback = new DateCallback();
                callback.target = target;
                callback.callback = this.callback;

                this.dialog =
                        new DatePickerDialog(getActivity(), callback, year, month, day);
            }
            return this.dialog;
        }
    }
}
