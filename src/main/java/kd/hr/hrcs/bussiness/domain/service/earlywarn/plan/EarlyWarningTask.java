/*
 * Runs one early-warning scheme as a scheduled job. execute reads the scheme, scene and
 * business-object ids from the parameter map and opens an EngineLog. It then hands the work to
 * EarlyWarnServiceImpl under a concurrency limit, and always closes the log and releases the
 * limiter in finally. A PokeTest operation type turns the run into a simulation. Its progress,
 * failure and resulting log id are reported through an ExportProgress that is created lazily for
 * this task's taskId. MsgConcurrencyRetryTask also calls execute directly to re-run throttled
 * schemes.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.limiter.exception.AcquireFailedException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.application.impl.common.HRLongValueParseService;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.EarlyWarnServiceImpl;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.WarnExecuteParamBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.utils.ConcurrencyLimiterUtils;
import kd.hr.hrcs.common.model.earlywarn.log.WarnLimitStatus;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleStatus;

/**
 * 定时调度预警引擎
 */
@ExcludeFromJacocoGeneratedReport
public class EarlyWarningTask extends AbstractTask {

	private static final Log LOGGER = LogFactory.getLog(EarlyWarningTask.class);

	/**
	 * Stays null unless getExportProgress creates it, and only PokeTest paths call that. The field
	 * is passed to the engine as it stands, so non-PokeTest runs hand the engine null.
	 */
	private ExportProgress exportProgress;

	@Override
	public MessageHandler getMessageHandle() {
		return null;
	}

	/**
	 * Localized label used as the action tag on every log record and on the error log line.
	 */
	private String getActionTag() {
		return ResManager.loadKDString("EarlyWarningTask执行",
				"EarlyWarningTask_0",
				"hrmp-hrcs-warn-business",
				new Object[0]);
	}

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
		// 获取参数
		Long warnSchemeId = HRLongValueParseService.getInstance().parseLong(param.get("warnSchemeId"));
		Long warnSceneId = HRLongValueParseService.getInstance().parseLong(param.get("warnSceneId"));
		String warnBizObjId = param.get("warnBizObjId") == null ? null : String.valueOf(param.get("warnBizObjId"));
		// The scheme id is mandatory, and a scene id or business-object id must accompany it.
		// Otherwise the run is logged as an error and abandoned before any EngineLog is created or
		// any limiter id is taken.
		if (warnSchemeId == null) {
			LOGGER.error("warnSchemeId is empty!");
			return;
		}
		if (warnSceneId == null && HRStringUtils.isEmpty(warnBizObjId)) {
			LOGGER.error("warnSceneId_and_warnBizObjId_is_empty!");
			return;
		}
		// Defaults to Task when no operationType is supplied. A non-null value is converted
		// through its toString form, which is how the enum value put in by MsgConcurrencyRetryTask
		// is read.
		WarnScheduleOperationType operationType = WarnScheduleOperationType.Task;
		Object operationTypeValue = param.get("operationType");
		if (operationTypeValue != null) {
			operationType = WarnScheduleOperationType.getBy(operationTypeValue.toString());
		}
		EngineLog log = EngineLog.getInstance(String.valueOf(warnSchemeId), warnSceneId, warnBizObjId, operationType);
		if (WarnScheduleOperationType.PokeTest == operationType) {
			log.logRecord(getActionTag(), ResManager.loadKDString("模拟验证开始",
					"EarlyWarningTask_5",
					"hrmp-hrcs-warn-business",
					new Object[0]));
			// Reports the simulation at 0 before the engine runs. Calling getExportProgress here
			// also creates the field that is passed to the engine below.
			getExportProgress().feedbackProgress(100, 0);

		} else {
			log.logRecord(getActionTag(), ResManager.loadKDString("预警调度计划开始执行",
					"EarlyWarningTask_1",
					"hrmp-hrcs-warn-business",
					new Object[0]));
		}

		WarnScheduleStatus status = WarnScheduleStatus.Success;
		try {
			// 需要限流的场景，结合配置开启
			String concurrentID = ConcurrencyLimiterUtils.getConcurrentID("LIMITS_WARN_SCHEME_EXECUTE", "HR_WARN_EXECUTE");
			// Stored on the log so the finally block can release this same id whether the engine
			// succeeds or throws.
			log.setConcurrentID(concurrentID);
			EarlyWarnServiceImpl.getInstance().execute(
					new WarnExecuteParamBo(warnSceneId, warnBizObjId, warnSchemeId, operationType.toString(), log.getEarlyWarnLogId(), exportProgress)
			);
		} catch (Throwable e) { // NOSONAR
			// Any Throwable marks the run as failed. The message starts as the exception's
			// localized text. When the limiter rejected the run, the log's limit status is set to
			// Failure and a max-concurrency note is appended.
			status = WarnScheduleStatus.Failure;
			String errorMsg = e.getLocalizedMessage();

			LOGGER.error(getActionTag(), new Object[]{"warnSchemeId:{}", warnSchemeId, e});
			if (e instanceof AcquireFailedException) {
				log.setLimitStatus(WarnLimitStatus.Failure.getStatus());
				errorMsg += ResManager.loadKDString("执行限流超过最大并发",
						"EarlyWarningTask_4",
						"hrmp-hrcs-warn-business",
						new Object[0]);
			}
			if (WarnScheduleOperationType.PokeTest == operationType) {
				errorMsg = String.format(ResManager.loadKDString("模拟验证异常：%s",
						"EarlyWarningTask_6",
						"hrmp-hrcs-warn-business",
						new Object[0]), errorMsg);
				log.logRecord(getActionTag(), errorMsg);
				getExportProgress().fail(errorMsg);
				// Returning here still runs finally, so after fail is reported a failed simulation
				// also gets its end record, full progress, log id, completion, log end and limiter
				// release.
				return;
			}
			errorMsg = String.format(ResManager.loadKDString("预警调度计划执行异常：%s",
					"EarlyWarningTask_3",
					"hrmp-hrcs-warn-business",
					new Object[0]), errorMsg);
			log.logRecord(getActionTag(), errorMsg);
		} finally {
			// 模拟验证完成执行，完成预警执行，也需要返回完成
			if (WarnScheduleOperationType.PokeTest == operationType) {
				log.logRecord(getActionTag(), ResManager.loadKDString("模拟验证结束",
						"EarlyWarningTask_7",
						"hrmp-hrcs-warn-business",
						new Object[0]));
				// For simulations the feedback goes in this order: full progress, then the log id
				// of this run, then complete.
				getExportProgress().feedbackProgress(100, 100);
				getExportProgress().feedbackLogId(log.getEarlyWarnLogId());
				getExportProgress().complete();
			} else {
				log.logRecord(getActionTag(), ResManager.loadKDString("预警调度计划执行结束",
						"EarlyWarningTask_2",
						"hrmp-hrcs-warn-business",
						new Object[0]));
			}

			// 日志结束处理
			log.endRecord(status);
			// 释放限流的资源
			ConcurrencyLimiterUtils.release(log.getConcurrentID());
		}
	}

	/**
	 * Creates the progress object on first use and reuses it for the rest of this task instance.
	 */
	private ExportProgress getExportProgress() {
		if (exportProgress == null) {
			exportProgress = new WarnPokeTestProgressImpl(taskId);
		}
		return exportProgress;
	}

	@Override
	public boolean isSupportReSchedule() {
		// Reports to the scheduler that this task does not support rescheduling.
		return false;
	}
}
