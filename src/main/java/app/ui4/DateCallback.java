/*
 * Turns a date picked in an Android date dialog into a day/month/year string, such as "5/1/…" for
 * the fifth day of month index 0. It passes that string to the stored method on the stored target.
 * Both public fields must be set before the dialog reports a date.
 */
package app.ui4;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.deviceinfo.CrashReporter;

import java.lang.reflect.Method;

public final class DateCallback implements DatePickerDialog.OnDateSetListener {
   public Method callback;
   public Object target;

   @Override
   public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
      StringBuilder builder = new StringBuilder();
      builder.append(dayOfMonth);
      builder.append("/");
      // DatePicker reports months from 0, so month 0 is written as 1 and month 11 as 12.
      builder.append(month + 1);
      builder.append("/");
      builder.append(year);
      String date = builder.toString();

      try {
         // The method is called reflectively with the date string as its only argument.
         this.callback.invoke(this.target, date);
      } catch (Throwable e) {
         // Any failure is logged rather than thrown back to the dialog, including an unset
         // callback or a method that throws.
         CrashReporter.instance.logError(e, true);
      }

   }
}
