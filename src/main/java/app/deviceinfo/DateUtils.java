/*
 * Static date helpers: timestamps relative to now, shifting stored timestamps by the device
 * offset, short and long display strings in the app locale, a relative "time ago" string, and a
 * numeric id generator. format always renders in GMT, so a timestamp first shifted by
 * adjustForTimezone prints as local wall-clock time. Failures in formatting and id generation go
 * to CrashReporter and give an empty, null or random result instead.
 */
package app.deviceinfo;

import app.util2.StringMathUtils;

import com.mobile.eris.misc.ApplicationExt;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public abstract class DateUtils {

    /**
     * Uses the application's language code, falling back to "en" when it is null.
     */
    public static final Locale appLocale;
    /**
     * Captured once at class load, in minutes, as Date.getTimezoneOffset reports it: UTC+3 gives
     * -180. Later zone or daylight-saving changes are not seen.
     */
    public static final Integer timezoneOffset;

    static {
        appLocale = new Locale(ApplicationExt.getInstance().languageCode == null
                ? "en" : ApplicationExt.getInstance().languageCode);
        timezoneOffset = DateUtils.now().getTimezoneOffset();
    }

    public static Date addHours(Date date, int i) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, i);
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Adds the negated offset. Example: at UTC+3 the offset is -180, so 180 minutes are added and
     * 12:00 UTC becomes 15:00, which format in GMT prints as 15:00.
     */
    public final static Date adjustForTimezone(Timestamp timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timeStamp);
        calendar.add(Calendar.MINUTE, timezoneOffset.intValue() * -1);
        return calendar.getTime();
    }

    /**
     * Negative input clamps to 0. Example: 125 minutes gives hours 2 and remainder 5, and the ":0"
     * separator pads the single-digit remainder.
     */
    public static String formatMinutes(int minutes) {
        if (minutes < 0) {
            minutes = 0;
        }
        int hours = minutes / 60;
        int remainder = minutes - (hours * 60);
        return androidx.constraintlayout.motion.widget.a_2.r(hours < 10 ? StringMathUtils.appendInt(hours, "0") : String.valueOf(hours), remainder < 10 ? ":0" : ":", remainder);
    }

    public static Timestamp now() {
        return new Timestamp(Calendar.getInstance().getTimeInMillis());
    }

    public final static Timestamp addDays(int numberOfDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, numberOfDays);
        return new Timestamp(calendar.getTimeInMillis());
    }

    public final static Long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * For negative years, one extra day is subtracted, so addYears(-18) lands one day before the
     * date exactly 18 years back.
     */
    public static Timestamp addYears(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, years);
        if (years < 0) {
            calendar.add(Calendar.DATE, -1);
        }
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * The Calendar named now holds the shifted input and earlierCal holds the shifted current
     * time. A same-day date prints as "HH:mm", anything else as "MMM dd", and null gives "".
     */
    public final static String formatShortDate(Timestamp earlier) {
        if (earlier != null) {
            try {
                Date earlierDate = adjustForTimezone(earlier);
                Date utcNow = adjustForTimezone(DateUtils.now());
                Locale locale = DateUtils.appLocale;
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), locale);
                Calendar earlierCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), locale);
                now.setTime(earlierDate);
                earlierCal.setTime(utcNow);

                String mask;

                // Compare day of year to see if this date occured today
                if (earlierCal.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                        earlierCal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                    mask = "HH:mm";
                } else {
                    mask = "MMM dd";
                }
                return format(now.getTime(), mask, locale);
            } catch (Throwable t) {
                CrashReporter.instance.logError(t, true);
                return "";
            }
        }
        return "";
    }

    /**
     * Concatenates day of year plus 100 (always three digits, 101 to 466), seconds since the start
     * of the GMT day, and a random 0 to 9998. Example: day 45, 3600 s and random 42 give
     * 145360042. Digit counts vary, so ids have no fixed width. On failure the result is a random
     * value below 1,000,000.
     */
    public final static Long generateId() {
        try {
            Calendar today = Calendar.getInstance();
            today.setTimeZone(TimeZone.getTimeZone("GMT"));
            long xTime = today.getTimeInMillis();
            Calendar firstThisMonth = Calendar.getInstance();
            firstThisMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
            firstThisMonth.set(firstThisMonth.get(Calendar.YEAR), firstThisMonth.get(Calendar.MONTH), firstThisMonth.get(Calendar.DATE), 0, 0, 0);
            long startOfDay = firstThisMonth.getTime().getTime();
            long timeSpendFromTheDayStart = (xTime - startOfDay) / 1000;
            int dayOfYear = today.get(Calendar.DAY_OF_YEAR) + 100;
            String generatedId = String.valueOf(dayOfYear) + String.valueOf(timeSpendFromTheDayStart);
            int rand = new Random().nextInt(9999);
            generatedId = generatedId + rand;
            return Long.parseLong(generatedId);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return (long) new Random().nextInt(1000000);
        }
    }

    /**
     * Formats the later of the two timestamps. The swap needs both to be present, so a null dt2
     * returns null even when dt1 is set.
     */
    public static String formatLater(Timestamp dt2, Timestamp dt1) {
        if (dt1 != null && dt2 != null && dt1.compareTo(dt2) > 0) {
            dt2 = dt1;
        }
        if (dt2 == null) {
            return null;
        }
        return formatShortDate(dt2);
    }

    /**
     * A null argument throws inside adjustForTimezone, which is logged, and the method returns
     * null.
     */
    public final static String formatDateLong(Timestamp earlier) {
        try {

            Date earlierDate = adjustForTimezone(earlier);
            Date utcNow = adjustForTimezone(DateUtils.now());
            Locale locale = DateUtils.appLocale;
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), locale);
            Calendar earlierCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), locale);
            now.setTime(earlierDate);
            earlierCal.setTime(utcNow);
            String mask;

            // Omit the year for dates in the current year
            if (earlierCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                mask = "MMM dd";
            } else {
                mask = "MMMM dd, yyyy";
            }
            return format(now.getTime(), mask, locale);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
            return null;
        }
    }

    /**
     * Each unit is reduced modulo the next larger one, and the largest non-zero unit wins. Months
     * count 30 days and years 360 days. Example: a gap of 2 days 5 hours gives "2d", and 45
     * seconds gives "0m".
     */
    public final static String timeAgo(Long longCreatedDate) {
        if (longCreatedDate == null) {
            return "";
        }
        long diff = DateUtils.now().getTime() - longCreatedDate;

        long SECOND_MILLIS = 1000;
        long MINUTE_MILLIS = 60 * SECOND_MILLIS;
        long HOUR_MILLIS = 60 * MINUTE_MILLIS;
        long DAY_MILLIS = 24 * HOUR_MILLIS;
        long MONTH_MILLIS = 30 * DAY_MILLIS;

        //minutes
        long minutes = (diff / (1000 * 60));
        if (minutes >= 60) {
            minutes = minutes % 60;
        }

        //hours
        long hours = (diff / (60 * MINUTE_MILLIS));
        if (hours >= 24) {
            hours = hours % 24;
        }

        //days
        long days = (diff / (24 * HOUR_MILLIS));
        if (days >= 30) {
            days = days % 30;
        }

        //months
        long months = (diff / (30 * DAY_MILLIS));
        if (months >= 12) {
            months = months % 12;
        }

        //years
        long years = (diff / (12 * MONTH_MILLIS));

        String timeDistance = "";
        if (years >= 1) {
            timeDistance = years + "y";
        } else if (months >= 1) {
            timeDistance = months + "M";
        } else if (days >= 1) {
            timeDistance = days + "d";
        } else if (hours >= 1) {
            timeDistance = hours + "h";
        } else {
            timeDistance = minutes + "m";
        }
        return timeDistance;
    }

    /**
     * Epoch milliseconds do not depend on the calendar's zone, so this equals the current system
     * time.
     */
    public static Long nowGmt() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(new Date().getTime());
        return calendar.getTimeInMillis();
    }

    /**
     * Expects day/month/year with slashes and throws ParseException on input that does not match.
     */
    public static Date parseDate(String ddMMyy) throws ParseException {
        DateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
        return new Date(formater.parse(ddMMyy).getTime());
    }

    /**
     * Always uses GMT, so callers must pass dates already shifted to local time.
     */
    public static String format(Date date, String mask, Locale locale) {
        DateFormat sdf;
        if (locale == null) {
            sdf = new SimpleDateFormat(mask);
        } else {
            sdf = new SimpleDateFormat(mask, locale);
        }
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    public static Timestamp toTimestamp(Long longCreatedDate) {
        // Unboxing a null Long here throws NullPointerException.
        return new Timestamp(longCreatedDate);
    }

}
