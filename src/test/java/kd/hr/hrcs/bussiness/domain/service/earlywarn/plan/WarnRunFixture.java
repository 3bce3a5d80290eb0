package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.limiter.scene.ConcurrentScene;
import kd.bos.limiter.scene.ConcurrentSceneManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.stub.Database;

/**
 * A warning scheme on rows of its own for the run tests: a receiver, a channel of its own, two
 * employees, and the scheme (on a scene of hrpi_employee, or on the business object hrpi_employee)
 * whose data filter keeps these two employees, with the receiver as designee and a message body
 * naming the employees.
 */
final class WarnRunFixture {
    final long userId = Database.nextId();
    final String channel = "ch" + userId;
    final String employee1 = "甲" + userId;
    final String employee2 = "乙" + userId;
    final long schemeId = Database.nextId();
    /** The data filter (a scene's or a business-object scheme's): the two employees by number. */
    private final String dataFilter = "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"hrpi_employee.number\",\"operators\":\"in\","
        + "\"value\":\"E" + userId + ",F" + userId + "\"}]}";
    /** The scene's id, or 0 for a business-object scheme. */
    long sceneId;

    /** A scheme on a scene; repeatPeriod and monthDay as the scheme keeps them. */
    static WarnRunFixture scene(String repeatPeriod, String monthDay) {
        WarnRunFixture f = new WarnRunFixture();
        f.sceneId = Database.nextId();
        Database.execute("INSERT INTO t_hrcs_warnscene (fid, fnumber, fname, fenable, fstatus, fpermrc, fdatafilter) VALUES (?, ?, '场景', '1', 'C', '0', ?)",
            f.sceneId, "SC" + f.sceneId, f.dataFilter);
        Database.execute("INSERT INTO t_hrcs_warnobjectentity (fid, fentitynumber, fentityalias, ftype, flongnumber, fsourceid, fsource, fiscore, findex)"
            + " VALUES (?, 'hrpi_employee', 'hrpi_employee', 'main', '0', ?, 'warnscene', '0', 0)", Database.nextId(), f.sceneId);
        f.scheme("scene", null, repeatPeriod, monthDay);
        return f;
    }

    /** A scheme on the business object hrpi_employee. */
    static WarnRunFixture bizObj() {
        WarnRunFixture f = new WarnRunFixture();
        Database.execute("MERGE INTO t_meta_entityobject (fid, fnumber, fname) KEY (fid) VALUES (?, ?, '员工')", "hrpi_employee", "hrpi_employee");
        f.scheme("bizobj", "hrpi_employee", "1", null);
        return f;
    }

    private void scheme(String warnType, String bizObj, String repeatPeriod, String monthDay) {
        Database.execute("INSERT INTO t_sec_user (fid, fnumber, fname, ftruename) VALUES (?, ?, ?, ?)", userId, "u" + userId, "收" + userId, "收" + userId);
        Database.execute("INSERT INTO t_msg_channel (fid, fnumber, fname, fenable, fcategory) VALUES (?, ?, '渠道', '1', 'msgcenter')", Database.nextId(), channel);
        Database.execute("INSERT INTO t_hrpi_employee (fid, fnumber, fname, fuserid) VALUES (?, ?, ?, 0), (?, ?, ?, 0)",
            Database.nextId(), "E" + userId, employee1, Database.nextId(), "F" + userId, employee2);
        Database.execute("INSERT INTO t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fwarnsceneid, fwarnbizobj, fpushchannel, flocaleid,"
            + " fmsgreceivertype, frepeatperiod, fmonthday, fdatafilter) VALUES (?, ?, '方案', '1', ?, ?, ?, ?, 'zh_CN', ',designee,', ?, ?, ?)",
            schemeId, "WS" + schemeId, warnType, sceneId, bizObj, channel, repeatPeriod, monthDay, dataFilter);
        Database.execute("INSERT INTO t_hrcs_warnrcfix (fentryid, fid, fseq, fuserid) VALUES (?, ?, 1, ?)", Database.nextId(), schemeId, userId);
        Database.execute("INSERT INTO t_hrcs_warnmsgconf (fid, fsourceid, fsourcetype, fchannel, flocaleid, fmsgtitle, fmsgmain, fmsgconclusion)"
            + " VALUES (?, ?, 'hrcs_warnscheme', ?, 'zh_CN', '预警：[总数]人', '[#hrpi_employee.name]', '')", Database.nextId(), schemeId, channel);
    }

    /**
     * Runs the task as the scheduler does, with a task id of its own and this fixture's receiver
     * as the current user (kd.user.id, reset afterwards); returns the task id.
     */
    String start(AbstractTask task, Map<String, Object> params) {
        String user = System.getProperty("kd.user.id");
        System.setProperty("kd.user.id", String.valueOf(userId));
        try {
            task.setTaskId("task" + Database.nextId());
            task.execute(RequestContext.get(), new HashMap<>(params));
            return task.getTaskId();
        } finally {
            if (user == null) {
                System.clearProperty("kd.user.id");
            } else {
                System.setProperty("kd.user.id", user);
            }
        }
    }

    /** Runs EarlyWarningTask on this scheme's scene (or business object) with extra parameters. */
    String run(Object... extraKeyValues) {
        Map<String, Object> params = new HashMap<>();
        params.put("warnSchemeId", String.valueOf(schemeId));
        params.put(sceneId == 0 ? "warnBizObjId" : "warnSceneId", sceneId == 0 ? "hrpi_employee" : String.valueOf(sceneId));
        for (int i = 0; i < extraKeyValues.length; i += 2) {
            params.put((String) extraKeyValues[i], extraKeyValues[i + 1]);
        }
        return start(new EarlyWarningTask(), params);
    }

    /** The contents of the messages the message center sent to the receiver on this channel. */
    List<Object[]> sent() {
        return Database.queryRows("SELECT fcontent, ftitle FROM t_msg_outbox WHERE fchannel = ? AND freceivers = ? ORDER BY fid", channel, String.valueOf(userId));
    }

    /** This scheme's run-log rows, oldest first: execstatus, execresult, starttime, endtime, exectime, limitstatus, exectype, id. */
    List<Object[]> logs() {
        return Database.queryRows("SELECT fexecstatus, fexecresult, fstarttime, fendtime, fexectime, flimitstatus, fexectype, fid"
            + " FROM t_hrcs_warnexeclog WHERE fschemeid = ? ORDER BY fid", schemeId);
    }

    /** The results of a run log's steps, in order. */
    static List<String> steps(Object[] log) {
        return JSON.parseArray((String) log[1]).stream().map(o -> ((JSONObject) o).getString("result")).collect(Collectors.toList());
    }

    /** Runs the action with the limiter scene LIMITS_WARN_SCHEME_EXECUTE on (limit type 0, this many permits), then restores it. */
    static void withLimit(int permits, Runnable action) {
        String key = "LIMITS_WARN_SCHEME_EXECUTE";
        ConcurrentScene before = ConcurrentSceneManager.scenes.put(key, new ConcurrentScene(key, 0, permits, true));
        try {
            action.run();
        } finally {
            if (before == null) {
                ConcurrentSceneManager.scenes.remove(key);
            } else {
                ConcurrentSceneManager.scenes.put(key, before);
            }
        }
    }
}
