/* Stands in for the platform's kd.bos.service.KDDateUtils: the current time and the system time zone (this JVM's). */
package kd.bos.service;

import java.util.Date;
import java.util.TimeZone;

public final class KDDateUtils {
    private KDDateUtils() {
    }

    public static Date now() {
        return new Date();
    }

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
