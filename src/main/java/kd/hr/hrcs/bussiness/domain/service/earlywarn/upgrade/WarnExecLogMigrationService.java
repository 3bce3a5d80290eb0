/*
 * Copies early-warning run records and their step entries into the hrcs_warnexeclog entity in
 * batches. migrate loads up to BATCH_SIZE hrcs_earlywarn_log rows whose execstatus is not "9",
 * newest start time first. For each row it builds one new log object with the same id and
 * serializes the step entries to JSON, then marks the source row with execstatus "9". In each
 * batch the source rows are updated before the new logs are saved.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.helper.EarlyWarnLogHelper;
import kd.hr.hrcs.common.model.earlywarn.log.EarlyWarnDetailLog;

public class WarnExecLogMigrationService {

    private static final Log LOGGER = LogFactory.getLog(WarnExecLogMigrationService.class);

    /**
     * Upper bound for the batch loop: with BATCH_SIZE 1000, start runs from 0 to 100, so at most
     * 101 batches are read.
     */
    private static final int MAX_MIGRATE_COUNT = 100000;
    private static final int BATCH_SIZE = 1000;

    public void migrate() {
        LOGGER.info("start migrate warn_exec_log");
        HRBaseServiceHelper warnExecLogService = new HRBaseServiceHelper("hrcs_warnexeclog");
        // Every batch reads the first page: the rows migrated before it no longer pass the filter.
        // start only counts the batches. The loop ends on an empty batch, on a short batch, or
        // once start * 1000 exceeds 100000.
        for (int start = 0; start * BATCH_SIZE <= MAX_MIGRATE_COUNT; start++) {
            DynamicObject[] warnLogDyoArr = BusinessDataServiceHelper.load("hrcs_earlywarn_log",
                    "id,warnscheme.id,warnscheme.number,warnscheme.name,warnscene.id,exectype,execstatus," +
                            "starttime,endtime,user.id,user.name,concurrentid,limitstatus,entryentity.seq,entryentity.enstarttime,entryentity.textfield,entryentity.result"
                    , new QFilter[]{new QFilter("execstatus", "!=", "9")},
                    "starttime desc", 0, BATCH_SIZE);
            // A null or empty result ends the migration before anything is saved in that round.
            if (warnLogDyoArr == null || warnLogDyoArr.length == 0) {
                break;
            }
            DynamicObject[] warnNewLogDyoArr = new DynamicObject[warnLogDyoArr.length];
            for (int i = 0; i < warnLogDyoArr.length; i++) {
                DynamicObject warnDyoLog = warnLogDyoArr[i];
                DynamicObject warnNewLogDyo = warnExecLogService.generateEmptyDynamicObject();
                // Reusing the source primary key as the new id ties each new log one-to-one to its
                // source row.
                warnNewLogDyo.set("id", warnDyoLog.getPkValue());
                warnNewLogDyo.set("username", warnDyoLog.get("user.name"));
                warnNewLogDyo.set("opname", warnDyoLog.get("warnscheme.name"));
                warnNewLogDyo.set("opdesc", warnDyoLog.get("warnscheme.name"));
                warnNewLogDyo.set("opdate", warnDyoLog.get("starttime"));
                warnNewLogDyo.set("scheme", warnDyoLog.get("warnscheme.id"));
                warnNewLogDyo.set("schemename", warnDyoLog.get("warnscheme.name"));
                warnNewLogDyo.set("schemenumber", warnDyoLog.get("warnscheme.number"));
                warnNewLogDyo.set("warnscene", warnDyoLog.get("warnscene.id"));
                warnNewLogDyo.set("exectype", warnDyoLog.get("exectype"));
                warnNewLogDyo.set("execstatus", warnDyoLog.get("execstatus"));
                warnNewLogDyo.set("starttime", warnDyoLog.get("starttime"));
                warnNewLogDyo.set("endtime", warnDyoLog.get("endtime"));
                Date endTime = warnDyoLog.getDate("endtime");
                Date startTime = warnDyoLog.getDate("starttime");
                // exectime is filled only when both times are present. It is the difference of the
                // two EarlyWarnLogHelper.getTime values with "s" appended, so values 130 and 175
                // give "45s".
                if (startTime != null && endTime != null) {
                    warnNewLogDyo.set("exectime", EarlyWarnLogHelper.getTime(endTime) - EarlyWarnLogHelper.getTime(startTime) + "s");
                }
                warnNewLogDyo.set("user", warnDyoLog.get("user.id"));
                warnNewLogDyo.set("concurrentid", warnDyoLog.get("concurrentid"));
                warnNewLogDyo.set("limitstatus", warnDyoLog.get("limitstatus"));
                DynamicObjectCollection entryentity = warnDyoLog.getDynamicObjectCollection("entryentity");
                List<EarlyWarnDetailLog> detailLogList = new ArrayList<>(10);
                // Each entry row becomes an EarlyWarnDetailLog holding seq, the entry start time,
                // textfield as the step text, and result. The whole list is stored as one JSON
                // string in execresult.
                for (DynamicObject entryDyo : entryentity) {
                    EarlyWarnDetailLog detailLog = new EarlyWarnDetailLog();
                    detailLog.setSeq(entryDyo.getInt("seq"));
                    detailLog.setEnStartTime(entryDyo.getDate("enstarttime"));
                    detailLog.setExecStep(entryDyo.getString("textfield"));
                    detailLog.setResult(entryDyo.getString("result"));
                    detailLogList.add(detailLog);
                }
                warnNewLogDyo.set("execresult", SerializationUtils.toJsonString(detailLogList));
                // Status "9" puts the source row outside the load filter, so a later batch or a
                // later run does not pick it up again.
                warnDyoLog.set("execstatus", "9");
                warnNewLogDyoArr[i] = warnNewLogDyo;
            }
            // The source rows are written back with status "9" before the new log objects are
            // saved.
            SaveServiceHelper.update(warnLogDyoArr);
            warnExecLogService.save(warnNewLogDyoArr);
            // A batch shorter than BATCH_SIZE is treated as the last one, so no further query is
            // made.
            if (warnLogDyoArr.length < BATCH_SIZE) {
                break;
            }
        }
        LOGGER.info("migrate warn_exec_log finish");
    }
}
