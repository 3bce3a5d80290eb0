/*
 * Runs the business-object plan upgrade as a scheduled job, then turns its own schedule off so the
 * upgrade runs once. The disable step comes after upgrade, so an exception escaping upgrade leaves
 * the schedule enabled for a later run.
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
import kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.WarnPlanBizObjUpService;

public class WarnPlanBizObjUpgradeTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(WarnPlanBizObjUpgradeTask.class);


    @Override
    public MessageHandler getMessageHandle() {
        return super.getMessageHandle();
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        WarnPlanBizObjUpService upgradeService = new WarnPlanBizObjUpService();
        upgradeService.upgrade();
        disableTask();
        LOGGER.info("WarnPlanBizObjUpgradeTask disableTask");
    }

    /**
     * Disables only the schedule row numbered for this task, by writing fstatus 0 into
     * T_SCH_SCHEDULE on the "sys" route.
     */
    public static void disableTask() {
        DBRoute dbRoute = new DBRoute("sys");
        // 禁用定时任务
        String sql = "update T_SCH_SCHEDULE set fstatus = 0 where FNUMBER = 'hrcs_WarnPlanBizObjUpgradeTask_SKDP_S'";
        HRDBUtil.execute(dbRoute, sql);
    }

    @Override
    public boolean isSupportReSchedule() {
        return true;
    }
}
