/*
 * Stands in for the HR base layer's HRBaseDataConfigUtil: whether changes of an entity's records
 * are logged. The stand-in logs every entity's changes unless the system property
 * kd.hr.recordlog is "false".
 */
package kd.hr.hbp.business.util;

public final class HRBaseDataConfigUtil {
    private HRBaseDataConfigUtil() {
    }

    public static boolean getRecordLog(String entityNumber) {
        return !"false".equalsIgnoreCase(System.getProperty("kd.hr.recordlog"));
    }
}
