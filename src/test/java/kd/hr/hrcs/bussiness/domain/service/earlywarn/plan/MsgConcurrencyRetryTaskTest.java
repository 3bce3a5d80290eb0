/*
 * Checks MsgConcurrencyRetryTask, which reruns today's refused runs. Run-log rows shaped like a
 * refused run are inserted for an enabled and a disabled scheme. The task is then started under
 * one permit, and the test checks the outbox and the log rows of both schemes.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Database;

/** The retry of runs the concurrency limit refused, started as the scheduler starts MsgConcurrencyRetryTask. */
class MsgConcurrencyRetryTaskTest {

    @Test
    void reRunsTodaysRefusedRunsOfEnabledSchemesAndMarksAllRetried() {
        WarnRunFixture enabled = WarnRunFixture.scene("1", null);
        WarnRunFixture disabled = WarnRunFixture.scene("1", null);
        // Disables the second scheme so its refused run must not be rerun.
        Database.execute("UPDATE t_hrcs_warnscheme SET fenable = '0' WHERE fid = ?", disabled.schemeId);
        // the rows a refused run leaves: Failure, limit status '0'
        long refused1 = Database.nextId();
        long refused2 = Database.nextId();
        String insert = "INSERT INTO t_hrcs_warnexeclog (fid, fschemeid, fstarttime, fexecstatus, flimitstatus) VALUES (?, ?, ?, '2', '0')";
        Database.execute(insert, refused1, enabled.schemeId, new Date());
        Database.execute(insert, refused2, disabled.schemeId, new Date());
        // One permit lets the rerun through. The task gets no parameters of its own.
        WarnRunFixture.withLimit(1, () -> enabled.start(new MsgConcurrencyRetryTask(), Collections.emptyMap()));
        assertEquals(1, enabled.sent().size());
        assertEquals(0, disabled.sent().size());
        List<Object[]> logs = enabled.logs();
        Object[] rerun = logs.get(logs.size() - 1);
        // The rerun writes a new log row with status "1" and type "Manual".
        assertEquals(Arrays.asList("1", "Manual"), Arrays.asList(rerun[0], rerun[6]));
        // Both refused rows get limit status "1", including the disabled scheme's row, which was
        // not rerun.
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(logs.get(0)[5], disabled.logs().get(0)[5]));
    }
}
