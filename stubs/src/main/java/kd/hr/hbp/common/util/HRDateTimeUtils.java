/* Stands in for the HR base layer's HRDateTimeUtils: today and a user's now in the system time zone, and date formatting. */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.service.KDDateUtils;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /** Today at 00:00 in the system time zone. */
    public static Date getSysTimeZoneToday() {
        Calendar calendar = Calendar.getInstance(KDDateUtils.getSysTimeZone());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The current time for the user (users share the system time zone here). */
    public static Date curUserDateBos(Long userId) {
        return new Date();
    }

    public static String formatCache(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(KDDateUtils.getSysTimeZone());
        return format.format(date);
    }
}
