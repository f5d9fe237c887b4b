/*
 * Date helpers using Calendar's default time zone: the current date, formatting a millisecond
 * timestamp with an English-locale pattern, and comparing timestamps with today's midnight or with
 * each other's calendar day.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    public static String formatDate(long time, String format) {
        // Zero is treated as no time and gives null instead of formatting the epoch.
        if (time == 0) {
            return null;
        }
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return dateFormat.format(time);
    }

    public static boolean isTodayOrLater(long time) {
        Calendar today = Calendar.getInstance();
        // Clearing the time fields gives local midnight today, so 00:00:00.000 today counts as
        // today or later.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Date date = new Date(time);
        return !date.before(today.getTime());
    }

    public static boolean isSameDay(long timeOne, long timeTwo) {
        Calendar one = Calendar.getInstance();
        Calendar two = Calendar.getInstance();

        one.setTime(new Date(timeOne));
        two.setTime(new Date(timeTwo));

        // The year must match too, because DAY_OF_YEAR numbers repeat every year.
        boolean sameYear = one.get(Calendar.YEAR) == two.get(Calendar.YEAR);
        boolean sameDay = one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);

        return sameYear && sameDay;
    }
}
