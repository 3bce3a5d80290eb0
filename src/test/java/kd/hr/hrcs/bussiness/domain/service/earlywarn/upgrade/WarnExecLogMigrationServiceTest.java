/*
 * Checks the move of early-warning logs from t_hrcs_earlywarn_log and its entry rows into
 * t_hrcs_warnexeclog, both through the scheduled task and through migrate() directly. A log is
 * copied under its own fid with the scheme's number and name, the user's name, the status and the
 * run time. Its entry rows become a JSON array of steps, and the source row's status is then set
 * to "9". Rows already at "9" are skipped.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.id;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.insert;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.number;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.rows;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.run;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.task.WarnExecLogMigrationTask;

class WarnExecLogMigrationServiceTest {

    @Test
    void taskCopiesEachUnmigratedLogWithItsStepsAndMarksIt() {
        long user = id();
        long scheme = id();
        long log = id();
        long migrated = id();
        insert("t_sec_user", "fid", user, "fnumber", "u" + user, "fname", "张三");
        insert("t_hrcs_warnscheme", "fid", scheme, "fnumber", "S" + scheme, "fname", "研发部预警");
        // Start and end are 45 seconds apart, which the copy shows as fexectime "45s".
        insert("t_hrcs_earlywarn_log", "fid", log, "fwarnschemeid", scheme, "fexectype", "1", "fexecstatus", "2",
            "fstarttime", Timestamp.valueOf("2024-05-01 08:00:00"), "fendtime", Timestamp.valueOf("2024-05-01 08:00:45"),
            "fuserid", user);
        insert("t_hrcs_earlywarn_logentry", "fentryid", id(), "fid", log, "fseq", 1, "ftextfield", "查询数据", "fresult", "ok");
        insert("t_hrcs_earlywarn_logentry", "fentryid", id(), "fid", log, "fseq", 2, "ftextfield", "发送消息", "fresult", "2条");
        // A log already at status 9 counts as migrated and must not be copied.
        insert("t_hrcs_earlywarn_log", "fid", migrated, "fwarnschemeid", scheme, "fexecstatus", "9");

        run(new WarnExecLogMigrationTask());

        assertEquals(scheme + "|S" + scheme + "|研发部预警|张三|2|45s", rows("SELECT fschemeid, fschemenumber, fschemename, fusername, "
            + "fexecstatus, fexectime FROM t_hrcs_warnexeclog WHERE fid = ?", log));
        JSONArray steps = JSONArray.parseArray((String) value("SELECT fexecresult FROM t_hrcs_warnexeclog WHERE fid = ?", log));
        // One step per entry row; the second step is the entry with fseq 2, with its text and
        // result.
        assertEquals(2, steps.size());
        JSONObject second = steps.getJSONObject(1);
        assertEquals("2|发送消息|2条", second.get("seq") + "|" + second.get("execStep") + "|" + second.get("result"));
        assertEquals("9", value("SELECT fexecstatus FROM t_hrcs_earlywarn_log WHERE fid = ?", log));
        assertNull(value("SELECT fid FROM t_hrcs_warnexeclog WHERE fid = ?", migrated));
    }

    /** Each batch of 1000 leaves the filter once migrated, so the next batch is again the first page. */
    @Test
    void migrationReachesTheRowsBeyondTheFirstThousand() {
        long first = id();
        long last = first;
        // Each of the 1001 rows gets its own start time, one minute earlier than the one before,
        // which makes the set one row more than a full batch of 1000.
        long newest = Timestamp.valueOf("2099-01-01 00:00:00").getTime();
        for (int i = 0; i < 1001; i++) {
            last = i == 0 ? first : id();
            insert("t_hrcs_earlywarn_log", "fid", last, "fexecstatus", "2", "fstarttime", new Timestamp(newest - i * 60_000L));
        }

        new WarnExecLogMigrationService().migrate();

        // Counted over the ids from first to last: all 1001 are copied, and none is left unmarked.
        assertEquals(1001L, number("SELECT COUNT(*) FROM t_hrcs_warnexeclog WHERE fid BETWEEN ? AND ?", first, last));
        assertEquals(0L, number("SELECT COUNT(*) FROM t_hrcs_earlywarn_log WHERE fid BETWEEN ? AND ? AND fexecstatus <> '9'", first, last));
    }
}
