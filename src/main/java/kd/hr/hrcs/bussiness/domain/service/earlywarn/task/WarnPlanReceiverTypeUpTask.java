/*
 * Runs the receiver-type upgrade once as a scheduled job: execute fills in the receiver types,
 * then disables the job's own schedule row and logs that. If upgrade throws, the disable step is
 * skipped and the schedule stays active.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.WarnPlanReceiverTypeUpService;

public class WarnPlanReceiverTypeUpTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(WarnPlanReceiverTypeUpTask.class);

    @Override
    public MessageHandler getMessageHandle() {
        return super.getMessageHandle();
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        WarnPlanReceiverTypeUpService upService = new WarnPlanReceiverTypeUpService();
        upService.upgrade();
        disableTask();
        LOGGER.info("WarnPlanReceiverTypeUpTask disableTask");
    }

    @Override
    public boolean isSupportReSchedule() {
        return true;
    }

    /**
     * Writes fstatus 0 to the T_SCH_SCHEDULE row whose number matches this task, through the "sys"
     * route; other schedule rows are untouched.
     */
    public static void disableTask() {
        DBRoute dbRoute = new DBRoute("sys");
        // 禁用定时任务
        String sql = "update T_SCH_SCHEDULE set fstatus = 0 where FNUMBER = 'hrcs_WarnPlanReceiverTypeUpTask_SKDP_S'";
        HRDBUtil.execute(dbRoute, sql);
    }
}
