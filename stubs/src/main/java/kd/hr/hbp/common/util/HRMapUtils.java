/* Stands in for the HR base layer's kd.hr.hbp.common.util.HRMapUtils: map tests. */
package kd.hr.hbp.common.util;

import java.util.Map;

public final class HRMapUtils {
    private HRMapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
