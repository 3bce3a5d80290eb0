/*
 * Runs the scene template upgrade as a one-off scheduled job: the upgrade service runs first, then
 * the task disables its own schedule row. An exception from upgrade skips the disable step and
 * leaves the schedule enabled.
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
import kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.WarnSceneTplUpService;

public class WarnSceneTplUpgradeTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(WarnSceneTplUpgradeTask.class);


    @Override
    public MessageHandler getMessageHandle() {
        return super.getMessageHandle();
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        WarnSceneTplUpService upgradeService = new WarnSceneTplUpService();
        upgradeService.upgrade();
        disableTask();
        LOGGER.info("WarnSceneTplUpgradeTask disableTask");
    }

    /**
     * Turns off this task's schedule by setting fstatus 0 on its numbered row in T_SCH_SCHEDULE
     * via the "sys" route.
     */
    public static void disableTask() {
        DBRoute dbRoute = new DBRoute("sys");
        // 禁用定时任务
        String sql = "update T_SCH_SCHEDULE set fstatus = 0 where FNUMBER = 'hrcs_WarnSceneTplUpgradeTask_SKDP_S'";
        HRDBUtil.execute(dbRoute, sql);
    }

    @Override
    public boolean isSupportReSchedule() {
        return true;
    }
}
