/*
 * Checks the upgrade that fills a plan's message receiver type from the receiver entry rows it
 * has. Each entry table stands for one code, and the codes are stored wrapped in commas. A plan
 * with several rows of one table gets that code once. Plans whose type is not blank, or that have
 * no entries, keep what they had.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.id;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.insert;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.run;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.task.WarnPlanReceiverTypeUpTask;

class WarnPlanReceiverTypeUpServiceTest {

    /**
     * Creates a scene plan with the given receiver type and one entry row for each listed table,
     * so a table listed twice gives two rows.
     */
    private static long plan(String receiverType, String... entryTables) {
        long plan = id();
        insert("t_hrcs_warnscheme", "fid", plan, "fnumber", "RT" + plan, "fwarntype", "scene", "fmsgreceivertype", receiverType);
        for (String table : entryTables) {
            insert(table, "fentryid", id(), "fid", plan, "fseq", 1);
        }
        return plan;
    }

    /** The stored codes, sorted; the string starts and ends with a comma. */
    private static String codes(long plan) {
        String type = (String) value("SELECT fmsgreceivertype FROM t_hrcs_warnscheme WHERE fid = ?", plan);
        // Limit -1 keeps the empty strings before the leading and after the trailing comma, e.g.
        // ",relations,designee," splits into "", relations, designee, "" and comes back as
        // "designee,relations"; the assertion, whose message is the stored type, fails unless both
        // ends are empty.
        List<String> parts = Arrays.asList(type.split(",", -1));
        assertEquals("", parts.get(0) + parts.get(parts.size() - 1), type);
        return parts.subList(1, parts.size() - 1).stream().sorted().collect(Collectors.joining(","));
    }

    @Test
    void taskFillsAnEmptyReceiverTypeFromThePlansEntries() {
        // Two t_hrcs_warnrcrelation rows and one t_hrcs_warnrcfix row give relations once, plus
        // designee.
        long plan = plan(" ", "t_hrcs_warnrcrelation", "t_hrcs_warnrcrelation", "t_hrcs_warnrcfix");

        run(new WarnPlanReceiverTypeUpTask());

        assertEquals("designee,relations", codes(plan));
    }

    @Test
    void eachReceiverEntryGivesItsCodeAndOnlyEmptyTypesAreFilled() {
        Map<String, String> codeByTable = new LinkedHashMap<>();
        codeByTable.put("t_hrcs_warnrcrelation", "relations");
        codeByTable.put("t_hrcs_warnrcfix", "designee");
        codeByTable.put("t_hrcs_warnrcrole", "role");
        codeByTable.put("t_hrcs_warnorgentry", "adminorg");
        codeByTable.put("t_hrcs_warnposentry", "position");
        codeByTable.put("t_hrcs_warnpluginentry", "plugin");
        Map<Long, String> expected = new LinkedHashMap<>();
        codeByTable.forEach((table, code) -> expected.put(plan(" ", table), code));
        expected.put(plan(" ", codeByTable.keySet().toArray(new String[0])), "adminorg,designee,plugin,position,relations,role");
        // none has no entries, so it stays blank; typed already holds role, so its
        // t_hrcs_warnrcfix row adds nothing.
        long none = plan(" ");
        long typed = plan(",role,", "t_hrcs_warnrcfix");

        new WarnPlanReceiverTypeUpService().upgrade();

        expected.forEach((plan, code) -> assertEquals(code, codes(plan)));
        assertEquals(" ", value("SELECT fmsgreceivertype FROM t_hrcs_warnscheme WHERE fid = ?", none));
        assertEquals("role", codes(typed));
    }
}
