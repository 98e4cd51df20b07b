/*
 * Splits the time left until targetDate into zero-padded day, hour, minute and second strings. The
 * three ms-per-unit fields must be set before updateCountdown runs, since a zero divisor throws
 * ArithmeticException.
 */
package app.billing;

import app.deviceinfo.DateUtils;

import java.util.Date;

public final class Countdown{
	public Date targetDate;
    public int msPerHour;
    public int msPerDay;
    public int msPerMinute;
	public String days;
	public String hours;
	public String minutes;
	public String seconds;

    public void updateCountdown() {
   	 long diff = targetDate.getTime() - DateUtils.currentTimeMillis();
        long daysDiff = (diff / (msPerDay));
        // Each unit subtracts the larger units already counted, assuming 24 hours and 60 minutes;
        // seconds always divide by 1000. With the usual unit values, diff 90061000 gives 1 day,
        // 25-24=1 hour, 1501-1440-60=1 minute and 90061-86400-3600-60=1 second.
        long hoursDiff = (diff  / (msPerHour)) - (daysDiff * 24);
        long minutesDiff = (diff / (msPerMinute)) - (daysDiff * 24 * 60) - (hoursDiff * 60);
        long secondsDiff = diff / (1000) - (daysDiff * 24 * 60 * 60) - (hoursDiff * 60 * 60) - (minutesDiff * 60);
        if (daysDiff > 0){
            days = String.valueOf(daysDiff);
            if (daysDiff <= 9){
                days = "0" + days;
            }
        }
        // Hours are filled when positive or once days holds any value, even from an earlier call,
        // and a negative count then shows as 00.
        if (hoursDiff > 0 || days != null) {
            if (hoursDiff < 0){
                hoursDiff = 0;
            }
            hours = String.valueOf(hoursDiff);
            if (hoursDiff <= 9){
                hours = "0" + hours;
            }
        }
        if (minutesDiff > 0 || hours != null) {
            if (minutesDiff < 0){
                minutesDiff = 0;
            }
            minutes = String.valueOf(minutesDiff);
            if (minutesDiff <= 9){
                minutes = "0" + minutes;
            }
        }
        if (secondsDiff >= 0) {
            seconds = String.valueOf(secondsDiff);
            if (secondsDiff <= 9){
                seconds = "0" + seconds;
            }
        }
    }
}
