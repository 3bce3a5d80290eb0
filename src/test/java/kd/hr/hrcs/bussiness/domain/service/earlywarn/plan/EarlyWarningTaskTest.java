/*
 * Runs EarlyWarningTask through WarnRunFixture and checks the results. Each fixture builds its own
 * scheme, receiver, channel and two employees, starts the task as the scheduler would, then reads
 * the outbox rows for that receiver and channel and the scheme's run-log rows. Because each test
 * has its own fixture, message and log counts start from zero. Some tests change global state (the
 * default time zone, an app parameter row, the limiter scene) and put it back in finally blocks,
 * so later tests see the original.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.cache.TempFileCache;
import kd.bos.stub.Database;

/** Early-warning runs started as the scheduler starts EarlyWarningTask, and the rules they rest on. */
class EarlyWarningTaskTest {

    @Test
    void sceneSchemeSendsItsMessageAndLogsSuccessWithSteps() {
        // Repeat period "1" with no month day: the last test shows that two runs on the same day
        // both send under this period.
        WarnRunFixture f = WarnRunFixture.scene("1", null);
        f.run();
        List<Object[]> sent = f.sent();
        assertEquals(1, sent.size());
        // The title template '预警：[总数]人' gets the row count, which is 2 for the fixture's two
        // employees.
        assertEquals("预警：2人", sent.get(0)[1]);
        // Column 0 is the content. The '[#hrpi_employee.name]' body expands to both names joined
        // by '、'.
        assertTrue(sent.get(0)[0].toString().contains(f.employee1 + "、" + f.employee2), sent.get(0)[0].toString());
        Object[] log = f.logs().get(0);
        // Column 0 is the exec status, 6 the exec type and 5 the limit status. A scheduled run
        // outside withLimit ends with "1", "Task" and no limit status.
        assertEquals(Arrays.asList("1", "Task", null), Arrays.asList(log[0], log[6], log[5]));
        // The first and last step results mark the run's start and end, and a send step reports
        // the count.
        List<String> steps = WarnRunFixture.steps(log);
        assertEquals("预警调度计划开始执行", steps.get(0));
        assertTrue(steps.contains("成功发送消息1条"), steps.toString());
        assertEquals("预警调度计划执行结束", steps.get(steps.size() - 1));
        assertNotNull(log[2]);
        assertNotNull(log[3]);
        // Exec time is stored as whole seconds with an "s" suffix, for example "0s" for a fast
        // run.
        assertTrue(log[4].toString().matches("\\d+s"), log[4].toString());
    }

    @Test
    void businessObjectSchemeSendsItsMessageAndLogsSuccess() {
        WarnRunFixture f = WarnRunFixture.bizObj();
        f.run();
        List<Object[]> sent = f.sent();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0)[0].toString().contains(f.employee1 + "、" + f.employee2), sent.get(0)[0].toString());
        assertEquals("1", f.logs().get(0)[0]);
    }

    @Test
    void simulationSendsNothingAndReportsCountsLogIdAndTheGridOfItsMessages() throws Exception {
        WarnRunFixture f = WarnRunFixture.scene("1", null);
        // The extra "operationType" = "PokeTest" makes the run a simulation. run returns the task
        // id, which getReport uses to look up the progress report.
        Map<String, Object> report = WarnPokeTestProgressImpl.getReport(f.run("operationType", "PokeTest"));
        assertEquals(0, f.sent().size());
        Object[] log = f.logs().get(0);
        assertEquals(Arrays.asList("1", "PokeTest"), Arrays.asList(log[0], log[6]));
        assertEquals(Arrays.asList(0, 15, 90, 100), report.get("progressSteps"));
        assertEquals(log[7], report.get("logId"));
        Map<?, ?> counts = (Map<?, ?>) report.get("custData");
        // The boxed types matter because assertEquals uses equals: datacount and msgcount are
        // Long, receivercount is Integer.
        assertEquals(Arrays.asList(2L, 1, 1L), Arrays.asList(counts.get("datacount"), counts.get("receivercount"), counts.get("msgcount")));
        // The message cache key is the current user id, then the entity number, then the scheme
        // id.
        assertEquals(f.userId + "hrcs_warnschemeWS" + f.schemeId, counts.get("messageCacheKey"));
        // the download URL carries the temp file's URL in its "path" parameter
        String query = URI.create((String) report.get("fileUrl")).getRawQuery();
        // Takes the raw text after "path=" up to the next '&' and URL-decodes it. For example,
        // "?a=1&path=x%2Fy&b=2" yields "x/y".
        String path = URLDecoder.decode(query.substring(query.indexOf("path=") + 5).split("&")[0], StandardCharsets.UTF_8);
        try (InputStream in = Files.newInputStream(TempFileCache.fileOf(path)); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            Row row = wb.getSheetAt(0).getRow(1); // under the header row (no message table)
            DataFormatter text = new DataFormatter();
            // Column 0 holds the receiver's name and column 1 the channel name. Column 3 holds the
            // message content.
            assertEquals(Arrays.asList("收" + f.userId, "渠道"), Arrays.asList(text.formatCellValue(row.getCell(0)), text.formatCellValue(row.getCell(1))));
            assertTrue(text.formatCellValue(row.getCell(3)).contains(f.employee1 + "、" + f.employee2));
        }
    }

    /**
     * Monthly with "L" and a day 28-31: a second run the same day does nothing on days 27-31 and
     * 1, and runs again on other days (a scheme of its own per day).
     */
    @Test
    void monthlySchemeRunsOnceADayOnlyFromThe27thToThe1st() {
        // Days 26 and 2 fall outside the window, so both runs send. Days 27, 31 and 1 fall inside
        // it, so the second run is skipped. A new fixture for each day means no earlier run counts
        // against it.
        for (int day : new int[] {26, 27, 31, 1, 2}) {
            WarnRunFixture f = WarnRunFixture.scene("3", "L,30");
            onDay(day, () -> {
                f.run();
                f.run();
            });
            assertEquals(day == 26 || day == 2 ? 2 : 1, f.sent().size(), "day " + day);
        }
    }

    /**
     * Runs the action as if today were the next date whose day of month is the given day: the
     * engine reads the day and the date in the system time zone, here the JVM's default, so a
     * default zone ahead by whole days moves "today" (reset afterwards).
     */
    private static void onDay(int day, Runnable action) {
        TimeZone zone = TimeZone.getDefault();
        Calendar date = Calendar.getInstance(zone);
        int days = 0;
        // Counts days forward until the day of month matches. For example, on the 29th of a 31-day
        // month, day 1 gives 3. If today already matches, the count is 0.
        for (; date.get(Calendar.DAY_OF_MONTH) != day; days++) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The new offset is the current offset plus days × 86,400,000 ms, keeping the zone id. So
        // local "now" reads as the target date, at the same time of day.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + days * 86_400_000, zone.getID()));
        try {
            action.run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void moreRowsThanMaxWarnDataCountFailTheRun() {
        WarnRunFixture f = WarnRunFixture.scene("1", null);
        // This app-parameter row caps the warning data count at 1, while the scheme matches 2
        // rows.
        long param = Database.nextId();
        Database.execute("INSERT INTO t_bas_appparameter (fid, fappid, forg, fparamkey, fparamvalue) VALUES (?, '15NPDX/GJFOO', 0, 'maxwarndatacount', ?)",
            param, "1");
        try {
            f.run();
            Object[] log = f.logs().get(0);
            // Two rows exceed the cap of 1, so the run fails with status "2" and nothing is sent.
            assertEquals("2", log[0]);
            assertTrue(WarnRunFixture.steps(log).contains("预警调度计划执行异常：预警数据量大于“1”，执行失败。"), WarnRunFixture.steps(log).toString());
            assertEquals(0, f.sent().size());
            // With the cap raised to 2, a count equal to the cap passes. Only a count strictly
            // greater than the cap fails the run.
            Database.execute("UPDATE t_bas_appparameter SET fparamvalue = '2' WHERE fid = ?", param);
            f.run();
            assertEquals("1", f.logs().get(1)[0]);
            assertEquals(1, f.sent().size());
        } finally {
            // Deletes the row so that later runs see no cap.
            Database.execute("DELETE FROM t_bas_appparameter WHERE fid = ?", param);
        }
    }

    @Test
    void refusedPermitFailsTheRunWithLimitStatus0AndATakenPermitIsReleased() {
        WarnRunFixture f = WarnRunFixture.scene("1", null);
        // With zero permits the run cannot start. It fails with status "2" and limit status "0",
        // the pair that MsgConcurrencyRetryTask looks for.
        WarnRunFixture.withLimit(0, f::run);
        Object[] log = f.logs().get(0);
        assertEquals(Arrays.asList("2", "0"), Arrays.asList(log[0], log[5]));
        assertTrue(WarnRunFixture.steps(log).stream().anyMatch(s -> s.startsWith("预警调度计划执行异常：") && s.endsWith("执行限流超过最大并发")));
        assertEquals(0, f.sent().size());
        // one permit: the second run gets it back from the first
        WarnRunFixture.withLimit(1, () -> {
            f.run();
            f.run();
        });
        // Both runs send, so the first run released its permit. Otherwise the second run would
        // have been refused.
        assertEquals(2, f.sent().size());
    }
}
