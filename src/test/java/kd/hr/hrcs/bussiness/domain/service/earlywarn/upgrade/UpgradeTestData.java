package kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.stub.Database;

/** Set-up shared by the upgrade tests: rows with fresh ids, values read back, a task run on its own schedule row. */
final class UpgradeTestData {
    private UpgradeTestData() {
    }

    static long id() {
        return Database.nextId();
    }

    /** Inserts one row; columns and values alternate. */
    static void insert(String table, Object... columnsAndValues) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            columns.add((String) columnsAndValues[i]);
            values.add(columnsAndValues[i + 1]);
        }
        Database.update("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
            + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
    }

    /** The first column of the first row, or null when there is no row. */
    static Object value(String sql, Object... params) {
        List<Object[]> rows = Database.queryRows(sql, params);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    static long number(String sql, Object... params) {
        return ((Number) value(sql, params)).longValue();
    }

    /** The rows, their columns joined by "|", the rows by ";". */
    static String rows(String sql, Object... params) {
        return Database.queryRows(sql, params).stream()
            .map(r -> Arrays.stream(r).map(String::valueOf).collect(Collectors.joining("|"))).collect(Collectors.joining(";"));
    }

    /** Runs the task as the scheduler does and checks that it switched its own schedule row off. */
    static void run(AbstractTask task) {
        long schedule = id();
        insert("t_sch_schedule", "fid", schedule, "fnumber", "hrcs_" + task.getClass().getSimpleName() + "_SKDP_S",
            "fstatus", "1");
        task.execute(RequestContext.get(), new HashMap<>());
        assertEquals("0", value("SELECT fstatus FROM t_sch_schedule WHERE fid = ?", schedule));
    }
}
