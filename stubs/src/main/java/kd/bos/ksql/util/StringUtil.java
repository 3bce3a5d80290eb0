/* Stands in for the platform's kd.bos.ksql.util.StringUtil: string comparison. */
package kd.bos.ksql.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
