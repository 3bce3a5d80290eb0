/*
 * Re-runs early-warning schemes whose execution logs from today have limit status '0', but only
 * when the LIMITS_WARN_SCHEME_EXECUTE scene is enabled with limit type 0. It reads up to 5000 such
 * log rows from the log database and checks which of their schemes are still enabled in the hr
 * database. Each of those schemes runs through a fresh EarlyWarningTask as a Manual operation. All
 * selected log rows are then flagged '1'.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.limiter.scene.ConcurrentScene;
import kd.bos.limiter.scene.ConcurrentSceneManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;

public class MsgConcurrencyRetryTask extends AbstractTask {

	private static final Log LOGGER = LogFactory.getLog(MsgConcurrencyRetryTask.class);

	//限流的重新补发、一次只会处理5000条数据
	private static final int DEFAULT_BATCH_LIMIT = 5000;

	/**
	 * 限流开启时，重新执行当天因限流未执行的预警方案，并将对应日志标记为已补发
	 */
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
		LOGGER.info("MsgConcurrencyRetryTask_start-------------------------------");
		ConcurrentScene originalScene = ConcurrentSceneManager.scenes.get("LIMITS_WARN_SCHEME_EXECUTE");
		if (originalScene != null && originalScene.getLimitType() == 0 && originalScene.isLimitEnable()) {
			// Start of the current day, so only logs started today are considered.
			Date curDate = new DateTime().withTimeAtStartOfDay().toDate();

			// The top 5000 in the SQL caps the batch, and DEFAULT_BATCH_LIMIT only presizes the
			// list. Oldest logs come first, and any beyond the cap wait for a later run.
			String selectSql = "select top 5000  fid,fschemeid from t_hrcs_warnexeclog where fstarttime >= ? and flimitstatus='0' order by fstarttime asc";
			List<Pair<String, String>> ids = HRDBUtil.query(DBRoute.of("log"), selectSql,
					new Object[]{curDate}, rs -> {
						List<Pair<String, String>> tmp = Lists.newArrayListWithExpectedSize(DEFAULT_BATCH_LIMIT);
						while (rs.next()) {
							tmp.add(Pair.of(rs.getString("fid"), rs.getString("fschemeid")));
						}
						return tmp;
					});
			if (ids.isEmpty()) {
				LOGGER.info("MsgConcurrencyRetryTask_data_empty");
				LOGGER.info("MsgConcurrencyRetryTask_end-------------------------------");
				return;
			}
			//查询方案是否还有效
			String schemeIds = ids.stream().map(e -> e.getRight()).collect(Collectors.joining(", "));
			String schemeSql = "select fid,fwarnsceneid,fwarnbizobj from t_hrcs_warnplan where fid in ("
					+ schemeIds + ") and fenable='1' ";
			List<Map<String, Object>> schemes = HRDBUtil.query(DBRoute.of("hr"), schemeSql, null, rs -> {
				List<Map<String, Object>> tmp = Lists.newArrayListWithExpectedSize(ids.size());
				while (rs.next()) {
					Map<String, Object> schemeMap = Maps.newHashMapWithExpectedSize(3);
					schemeMap.put("warnSchemeId", rs.getLong("fid"));
					schemeMap.put("warnSceneId", rs.getObject("fwarnsceneid"));
					schemeMap.put("warnBizObjId", rs.getObject("fwarnbizobj"));
					tmp.add(schemeMap);
				}
				return tmp;
			});

			// Each scheme gets its own task instance, so no progress state is shared. A failure is
			// logged and skipped so the remaining schemes still run.
			for (Map<String, Object> schemeMap : schemes) {
				try {
					EarlyWarningTask task = new EarlyWarningTask();
					// The enum itself is stored, and EarlyWarningTask reads it through toString.
					schemeMap.put("operationType", WarnScheduleOperationType.Manual);
					task.execute(requestContext, schemeMap);
				} catch (Exception ex) {
					LOGGER.error("MsgConcurrencyRetryTask_error,warnSchemeId;{}", schemeMap.get("warnSchemeId"), ex);
				}
			}

			// Every selected log id is flagged, including those whose scheme was disabled or whose
			// re-run failed. The flimitstatus='0' condition leaves rows that changed meanwhile
			// untouched.
			String logIds = ids.stream().map(e -> e.getLeft()).collect(Collectors.joining(", "));
			//更新为已经补发
			String updateSql = "update t_hrcs_warnexeclog  set flimitstatus='1' where fid in (" + logIds + ") and flimitstatus='0' ";
			HRDBUtil.update(DBRoute.of("log"), updateSql, null);
			LOGGER.info("MsgConcurrencyRetryTask_end-------------------------------");
		} else {
			//无需处理，直接返回
			LOGGER.info("LIMITS_HRWARN_SCHEME_EXECUTE_LimitNotEnable");
		}
	}

}
