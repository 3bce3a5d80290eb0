/*
 * Writes a complete early-warning setup straight into the tables through Database.update, then
 * runs it as a scheduled task and reads what was sent. The constructor inserts the users, a mobile
 * channel, two organisations, three employees with their primary jobs and the data rules. It then
 * adds the scene with its two entities and their join, the scheme with its designees, and the
 * message configuration. The run method executes EarlyWarningTask with the admin as current user,
 * and outbox and sent read the outbox rows tied to this scheme's stored messages. Fresh ids and
 * number suffixes let several instances share one database.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.stub.Database;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.plan.EarlyWarningTask;

/**
 * A scene on hrpi_employee joined to hrpi_empposorgrel, with receiver permission on the employee's
 * organisation, and a scheme that sends to three designees through the message center and a mobile
 * channel. Employees E01 (RD), E02 (HQ), E03 (RD); RD lies under HQ. The admin may see HQ with its
 * sub-organisations (every row), Zhang only RD (E01, E03), Li only HQ (E02). All ids are fresh.
 */
final class WarnMessageScene {
    final long admin = Database.nextId();
    final long zhang = Database.nextId();
    final long li = Database.nextId();
    final long hq = Database.nextId();
    final long rd = Database.nextId();
    final long scene = Database.nextId();
    final long scheme = Database.nextId();
    /**
     * The scheme number and channel number are derived from the scheme id, so they differ per
     * instance.
     */
    final String schemeNumber = "WS" + scheme;
    final String mobile = "mob" + scheme;

    /** The scheme's message title, body and end; table columns are "title:dataline" pairs. */
    WarnMessageScene(String title, String main, String end, String... table) {
        // The suffix keeps user and organisation numbers unique across instances.
        String tag = "-" + scheme;
        insert("t_sec_user (fid, fnumber, fname, ftruename)", admin, "admin" + tag, "管理员", "管理员");
        insert("t_sec_user (fid, fnumber, fname, ftruename)", zhang, "zhang" + tag, "张三", "张三");
        insert("t_sec_user (fid, fnumber, fname, ftruename)", li, "li" + tag, "李四", "李四");
        // The channel is registered as a mobileApp category under a number unique to this scheme.
        insert("t_msg_channel (fid, fnumber, fname, fenable, fcategory)", Database.nextId(), mobile, "移动通知", "1", "mobileApp");
        // Parent id 0 makes HQ the root, and RD then points to HQ as its parent.
        insert("t_haos_adminorg (fid, fnumber, fname, fparentorgid, fenable)", hq, "HQ" + tag, "总部", 0L, "1");
        insert("t_haos_adminorg (fid, fnumber, fname, fparentorgid, fenable)", rd, "RD" + tag, "研发部", hq, "1");
        String[][] employees = {{"E01", "张三"}, {"E02", "李四"}, {"E03", "王五"}};
        // orgs[i] is the organisation of employees[i]: E01 and E03 are in RD, E02 in HQ.
        long[] orgs = {rd, hq, rd};
        for (int i = 0; i < employees.length; i++) {
            long employee = Database.nextId();
            // The employees get user id 0, so none of them is tied to one of the three users.
            insert("t_hrpi_employee (fid, fnumber, fname, fuserid)", employee, employees[i][0], employees[i][1], 0L);
            insert("t_hrpi_empposorgrel (fid, femployeeid, fpositionid, fadminorgid, fisprimary, fiscurrentdata)",
                Database.nextId(), employee, 0L, orgs[i], "1", "1");
        }
        // Only admin's rule includes sub-organisations, which extends HQ to RD's rows. fallrows is
        // 0 in all three rules.
        insert("t_perm_hrdatarule (fid, fuserid, fentitynumber, fdataid, fincludesub, fallrows)", Database.nextId(), admin, "haos_adminorghr", hq, "1", "0");
        insert("t_perm_hrdatarule (fid, fuserid, fentitynumber, fdataid, fincludesub, fallrows)", Database.nextId(), zhang, "haos_adminorghr", rd, "0", "0");
        insert("t_perm_hrdatarule (fid, fuserid, fentitynumber, fdataid, fincludesub, fallrows)", Database.nextId(), li, "haos_adminorghr", hq, "0", "0");

        insert("t_hrcs_warnscene (fid, fnumber, fname, fenable, fstatus, fpermrc)", scene, "SC" + scene, "员工场景", "1", "C", "1");
        // The permission entry names the row field to check and the entity whose data rules apply
        // to it.
        insert("t_hrcs_warnrcperm (fentryid, fid, fseq, ffieldalias, fentitynumber)", Database.nextId(), scene, 1,
            "hrpi_empposorgrel.adminorg.id", "haos_adminorghr");
        long mainEntity = Database.nextId();
        long join = Database.nextId();
        String objects = "t_hrcs_warnobjectentity (fid, fentitynumber, fentityalias, ftype, flongnumber, fsourceid, fsource, fiscore, findex)";
        insert(objects, mainEntity, "hrpi_employee", "hrpi_employee", "main", "0", scene, "warnscene", "0", 0);
        insert(objects, join, "hrpi_empposorgrel", "hrpi_empposorgrel", "join", "0!1", scene, "warnscene", "0", 1);
        long relation = Database.nextId();
        // The employee is the left side and the job relation the join side. The condition row
        // below matches them on employee id.
        insert("t_hrcs_warnobjectrelation (fid, fentityid, fjointype, fjoinentityid, fsource, fsourceid)", relation, mainEntity, "left", join, "warnscene", scene);
        insert("t_hrcs_warnobjectrelcon (fentryid, fid, fseq, fleftprop, fcomparetype, frightprop, frightproptype, flogictype)",
            Database.nextId(), relation, 1, "hrpi_employee.id", "=", "hrpi_empposorgrel.employee.id", "field", "and");

        insert("t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fwarnsceneid, fpushchannel, flocaleid, fmsgreceivertype, frepeatperiod)",
            scheme, schemeNumber, "员工预警", "1", "scene", scene, "msgcenter," + mobile, "zh_CN", ",designee,", "1");
        for (long user : new long[] {admin, zhang, li}) {
            insert("t_hrcs_warnrcfix (fentryid, fid, fseq, fuserid)", Database.nextId(), scheme, 1, user);
        }
        // Title, body and end are configured once, for the msgcenter channel and the zh_CN locale.
        insert("t_hrcs_warnmsgconf (fid, fsourceid, fsourcetype, fchannel, flocaleid, fmsgtitle, fmsgmain, fmsgconclusion)",
            Database.nextId(), scheme, "hrcs_warnscheme", "msgcenter", "zh_CN", title, main, end);
        for (int i = 0; i < table.length; i++) {
            // A limit of 2 keeps any further colon in the data line: "a:b:c" gives title a and
            // data line b:c.
            String[] column = table[i].split(":", 2);
            // The first column gets seq rule 2 and the others 1; the field sequence counts from 1.
            insert("t_hrcs_warnmsgtable (fid, fsourceid, fsourcetype, fchannel, flocaleid, ftitleline, fdataline, fseqrule, ffieldseq)",
                Database.nextId(), scheme, "hrcs_warnscheme", "msgcenter", "zh_CN", column[0], column[1], i == 0 ? "2" : "1", i + 1);
        }
    }

    private static void insert(String tableAndColumns, Object... values) {
        // One placeholder is written per value, so three values give "?, ?, ?". At least one value
        // is needed, since String.repeat throws on a negative count.
        Database.update("INSERT INTO " + tableAndColumns + " VALUES (" + "?, ".repeat(values.length - 1) + "?)", values);
    }

    /** Runs the scheme as the scheduler would, the admin being the current user; returns the task id. */
    String run(String operationType) throws Exception {
        EarlyWarningTask task = new EarlyWarningTask();
        task.setTaskId("task" + Database.nextId());
        Map<String, Object> params = new HashMap<>();
        params.put("warnSchemeId", String.valueOf(scheme));
        params.put("warnSceneId", String.valueOf(scene));
        // A null operationType leaves that key out of the parameters entirely.
        if (operationType != null) {
            params.put("operationType", operationType);
        }
        // The previous kd.user.id is kept so the finally block can restore or clear it, even when
        // execute throws.
        String user = System.getProperty("kd.user.id");
        System.setProperty("kd.user.id", String.valueOf(admin));
        try {
            task.execute(RequestContext.get(), params);
        } finally {
            if (user == null) {
                System.clearProperty("kd.user.id");
            } else {
                System.setProperty("kd.user.id", user);
            }
        }
        // The task id is what MessageSenderTest uses to look up the progress report.
        return task.getTaskId();
    }

    /** The outbox rows {receivers, channel, title, content} of this scheme's messages, by receivers and channel. */
    List<Object[]> outbox() {
        // Only outbox rows whose message id is a stored head of this scheme are read. They are
        // ordered by receivers, then channel.
        return Database.queryRows("SELECT freceivers, fchannel, ftitle, fcontent FROM t_msg_outbox WHERE fmessageid IN "
            + "(SELECT fid FROM t_hrcs_warnmsgpersist WHERE fwarnschemeid = ?) ORDER BY freceivers, fchannel", scheme);
    }

    /** The outbox row sent to the user through the channel (null when none). */
    Object[] sent(long user, String channel) {
        // The receivers column is compared as a whole string, so a message sent to several users
        // together matches none of them singly.
        return outbox().stream().filter(r -> String.valueOf(user).equals(r[0]) && channel.equals(r[1])).findFirst().orElse(null);
    }
}
