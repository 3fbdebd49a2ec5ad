package com.garvonix.garvonix.utils;

import com.garvonix.utils.GameTime;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Returns midnight UTC of the current game day, as epoch milliseconds.
     */
    public static long getStartOfDayMillis(GameTime gameTime) {
        final long currentTime = gameTime.currentTimeMillis();
        // truncate the current time to the start of the day in UTC
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(currentTime);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        // HOUR together with AM_PM AM sets the hour of day to zero; clearing HOUR alone would leave
        // afternoon times at noon.
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.AM_PM, Calendar.AM);
        return c.getTimeInMillis();
    }

    /**
     * turns milliseconds to minutes
     * 
     * @param milliseconds
     * @return minutes
     */
    public static long millisecondsToMinutes(long milliseconds) {
        return milliseconds / (1000 * 60);
    }

    /**
     * Gets the number of days between the two given days
     * 
     * @param firstDay
     * @param secondDay
     * @return number of days between days
     */
    public static int getDaysSince(long firstDay, long secondDay) {
        // Integer division truncates toward zero: a 1.5 day span gives 1, and a reversed span
        // gives a negative count.
        final int days = (int) ((secondDay - firstDay) / getDayInMilliseconds());

        return days;
    }

    /**
     * @return the number of milliseconds in a day
     */
    public static long getDayInMilliseconds() {
        // 86,400,000 fits in an int before it widens to long.
        return 24 * 60 * 60 * 1000;
    }

    public static long getLocalTimeZoneDifference(GameTime gameTime) {
        final Calendar curr = Calendar.getInstance();
        // The device zone's offset at that UTC midnight, in milliseconds, including daylight
        // saving.
        return curr.getTimeZone().getOffset(getStartOfDayMillis(gameTime));
    }
}
