/*
 * Runs the execution-log migration as a scheduled job and then switches its own schedule off so it
 * runs only once. execute calls migrate first and disables the schedule only after migrate
 * returns, so if migrate throws, disableTask is not reached and the schedule row stays enabled.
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
import kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.WarnExecLogMigrationService;

public class WarnExecLogMigrationTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(WarnExecLogMigrationTask.class);


    @Override
    public MessageHandler getMessageHandle() {
        return super.getMessageHandle();
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        WarnExecLogMigrationService execLogMigration = new WarnExecLogMigrationService();
        execLogMigration.migrate();
        disableTask();
        LOGGER.info("WarnExecLogMigrationTask disableTask");
    }

    /**
     * Sets fstatus to 0 on the T_SCH_SCHEDULE row that carries this task's schedule number, on the
     * "sys" database route.
     */
    public static void disableTask() {
        DBRoute dbRoute = new DBRoute("sys");
        // 禁用定时任务
        String sql = "update T_SCH_SCHEDULE set fstatus = 0 where FNUMBER = 'hrcs_WarnExecLogMigrationTask_SKDP_S'";
        HRDBUtil.execute(dbRoute, sql);
    }

    @Override
    public boolean isSupportReSchedule() {
        return true;
    }
}
