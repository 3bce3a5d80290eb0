package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Database;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

/** Rows of people, users, organisations and schemes for the receiver tests, each with fresh ids. */
final class ReceiverTestData {

    private ReceiverTestData() {
    }

    /** Inserts a row with a fresh fid followed by the given columns and values; returns the fid. */
    static long row(String table, String columns, Object... values) {
        long id = Database.nextId();
        Object[] params = new Object[values.length + 1];
        params[0] = id;
        System.arraycopy(values, 0, params, 1, values.length);
        Database.update("INSERT INTO " + table + " (fid, " + columns + ") VALUES (?" + ", ?".repeat(values.length) + ")", params);
        return id;
    }

    static long user() {
        long id = Database.nextId();
        Database.update("INSERT INTO t_sec_user (fid, fnumber, ftruename) VALUES (?, ?, ?)", id, "u" + id, "用户" + id);
        return id;
    }

    /** An employee with the given user (0 for none). */
    static long employee(long userId) {
        return row("t_hrpi_employee", "fuserid", userId);
    }

    /** An employee with a new user; returns {employee, user}. */
    static long[] person() {
        long user = user();
        return new long[]{employee(user), user};
    }

    static long org(long parentId) {
        return row("t_haos_adminorg", "fparentorgid, fenable", parentId, "1");
    }

    /** The employee's primary, current position relation in the organisation. */
    static long job(long employeeId, long orgId, long positionId) {
        return row("t_hrpi_empposorgrel", "femployeeid, fadminorgid, fpositionid, fisprimary, fiscurrentdata",
            employeeId, orgId, positionId, "1", "1");
    }

    /** A scene whose main entity is hrpi_employee, joined with hrpi_empposorgrel on the employee. */
    static long scene() {
        long scene = row("t_hrcs_warnscene", "fnumber, fenable, fstatus, fpermrc", "SC" + Database.nextId(), "1", "C", "0");
        String objCols = "fentitynumber, fentityalias, ftype, flongnumber, fsourceid, fsource, fiscore, findex";
        long main = row("t_hrcs_warnobjectentity", objCols, "hrpi_employee", "hrpi_employee", "main", "0", scene, "warnscene", "0", 0);
        long join = row("t_hrcs_warnobjectentity", objCols, "hrpi_empposorgrel", "hrpi_empposorgrel", "join", "0!1", scene, "warnscene", "0", 1);
        long rel = row("t_hrcs_warnobjectrelation", "fentityid, fjointype, fjoinentityid, fsource, fsourceid", main, "left", join, "warnscene", scene);
        Database.update("INSERT INTO t_hrcs_warnobjectrelcon (fentryid, fid, fseq, fleftprop, fcomparetype, frightprop, frightproptype, flogictype)"
            + " VALUES (?, ?, 1, 'hrpi_employee.id', '=', 'hrpi_empposorgrel.employee.id', 'field', 'and')", Database.nextId(), rel);
        return scene;
    }

    /** Saves a scheme on the scene with the receiver types and entries the filler adds, and loads it as a run does. */
    static DynamicObject scheme(long sceneId, String receiverTypes, Consumer<DynamicObject> entries) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_warnscheme");
        DynamicObject scheme = helper.generateEmptyDynamicObject();
        scheme.set("number", "WS" + Database.nextId());
        scheme.set("warntype", "scene");
        scheme.set("warnscene", sceneId);
        scheme.set("msgreceivertype", receiverTypes);
        entries.accept(scheme);
        helper.saveOne(scheme);
        return helper.loadSingle(scheme.getPkValue());
    }

    static void addEntry(DynamicObject scheme, String entry, Object... fieldValues) {
        DynamicObject row = scheme.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }

    /** A run's data: one Long column per alias, one row per values array. */
    static DataSet data(String[] aliases, long[]... rows) {
        Field[] fields = Arrays.stream(aliases).map(a -> new Field(a, DataType.LongType)).toArray(Field[]::new);
        List<Object[]> values = new ArrayList<>();
        for (long[] r : rows) {
            values.add(Arrays.stream(r).boxed().toArray());
        }
        return new DataSet(new RowMeta(fields), values);
    }

    /** Runs the receiver step on the scheme (and the run's data); returns the context. */
    static EarlyWarnContext receive(DynamicObject scheme, DataSet data) {
        long logId = row("t_hrcs_warnexeclog", "fschemeid, fexecstatus", scheme.getPkValue(), "Running");
        EngineLog log = EngineLog.getInstance(logId, String.valueOf(scheme.getPkValue()), scheme.getLong("warnscene.id"), null);
        EarlyWarnContext context = new EarlyWarnContext(scheme, scheme.getDynamicObject("warnscene"), log.getEarlyWarnLogId(),
            Collections.emptyList(), Collections.emptyList());
        context.setDataSet(data == null ? data(new String[0]) : data);
        ReceiverProcessor.getInstance().processReceiver(context, log);
        return context;
    }

    /** The user ids the receiver step found (its name map), checked against its count. */
    static Set<Long> receivers(DynamicObject scheme, DataSet data) {
        EarlyWarnContext context = receive(scheme, data);
        Set<Long> ids = new TreeSet<>(context.getUserIdNameMap().keySet());
        if (ids.size() != context.getUserCount()) {
            throw new AssertionError("count " + context.getUserCount() + " for " + ids);
        }
        return ids;
    }

    static Set<Long> ids(long... ids) {
        Set<Long> set = new TreeSet<>();
        Arrays.stream(ids).forEach(set::add);
        return set;
    }
}
