/*
 * The run log of one early-warning run (a hrcs_warnexeclog row). A scheduled run creates the row
 * (status Running); the service binds to the row it is handed. Each step is appended to the row's
 * step list, and endRecord writes the end status with the limiter's id and limit status.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.helper.EarlyWarnLogHelper;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleStatus;

public class EngineLog {
    private static final Log LOGGER = LogFactory.getLog(EngineLog.class);

    private final long earlyWarnLogId;

    private String concurrentID;

    private String limitStatus;

    private EngineLog(long earlyWarnLogId) {
        this.earlyWarnLogId = earlyWarnLogId;
    }

    /** Creates the run-log row of a new run, with status Running. */
    public static EngineLog getInstance(String warnSchemeId, Long warnSceneId, String bizObjId,
                                        WarnScheduleOperationType operationType) {
        return new EngineLog(EarlyWarnLogHelper.createLog(warnSchemeId, warnSceneId, operationType));
    }

    /** Binds to the run-log row of a run that has already started. */
    public static EngineLog getInstance(long earlyWarnLogId, String warnSchemeId, Long warnSceneId, String bizObjId) {
        return new EngineLog(earlyWarnLogId);
    }

    /** Appends a step (its tag and text) to the run log. */
    public void logRecord(String actionTag, String msg) {
        LOGGER.info("warn log {} [{}] {}", earlyWarnLogId, actionTag, msg);
        EarlyWarnLogHelper.saveDetailLog(earlyWarnLogId, actionTag, msg);
    }

    /** Writes the end status and time, and the limiter's id and limit status when there are any. */
    public void endRecord(WarnScheduleStatus status) {
        EarlyWarnLogHelper.endLog(earlyWarnLogId, status, concurrentID, limitStatus);
    }

    public long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }

    public String getConcurrentID() {
        return concurrentID;
    }

    public void setConcurrentID(String concurrentID) {
        this.concurrentID = concurrentID;
    }

    public void setLimitStatus(String limitStatus) {
        this.limitStatus = limitStatus;
    }
}
