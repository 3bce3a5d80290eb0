/* The values of the system placeholders of warning messages: system date and time, the total, and users' names. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.systemparam;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SystemParamCalc {

    /** yyyy-MM-dd */
    public static String getSysDate(Date date) {
        // A null date gives an empty string. A new SimpleDateFormat is made on each call because
        // the class is not thread-safe, and it formats in the JVM's default time zone.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** HH:mm:ss */
    public static String getSysTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("HH:mm:ss").format(date);
    }

    public static String getDataCount(long count) {
        // Plain decimal text, e.g. 42 gives "42", with no grouping.
        return String.valueOf(count);
    }

    /** User id to true name, for the users that exist (t_SEC_User). */
    public static Map<Long, String> getSysUserName(Set<Long> userIds) {
        // Null ids are removed, but the set itself must not be null.
        Set<Long> ids = userIds.stream().filter(id -> id != null).collect(Collectors.toSet());
        // Returns early when no ids are left, so no "in ()" clause is ever built.
        if (ids.isEmpty()) {
            return new HashMap<>(0);
        }
        Map<Long, String> names = new HashMap<>(ids.size());
        // One "?" per id, e.g. three ids give "in (?,?,?)". The values are bound from
        // ids.toArray().
        String sql = "select fid,ftruename from t_SEC_User where fid in ("
            + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
        try (DataSet rows = DB.queryDataSet("SystemParamCalc.getSysUserName", DBRoute.of("sys"), sql, ids.toArray())) {
            for (Row row : rows) {
                // Ids with no matching row are simply absent from the result.
                names.put(row.getLong("fid"), row.getString("ftruename"));
            }
        }
        return names;
    }
}
