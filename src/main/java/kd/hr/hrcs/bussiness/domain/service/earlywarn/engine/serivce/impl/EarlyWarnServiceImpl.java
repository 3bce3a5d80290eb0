/*
 * Entry point that runs one early-warning execution through a single shared instance. execute
 * checks the request and writes a start entry, with the trace id, to an EngineLog bound to the
 * log, scheme, scene and business object. It then builds and runs an EarlyWarnEngine and logs
 * either completion or the failure.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDExceptionKit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.EarlyWarnEngine;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.IEarlyWarnService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.WarnExecuteParamBo;

public class EarlyWarnServiceImpl implements IEarlyWarnService {
    private static final Log logger = LogFactory.getLog(EarlyWarnServiceImpl.class);

    private EarlyWarnServiceImpl() {}

    private static volatile EarlyWarnServiceImpl service = null;

    /**
     * Lazy singleton with double-checked locking; the volatile field makes the instance built
     * inside the lock visible to threads that skip the lock.
     */
    public static EarlyWarnServiceImpl getInstance() {
        if (service == null) {
            synchronized (EarlyWarnServiceImpl.class) {
                if (service == null) {
                    service = new EarlyWarnServiceImpl();
                }
            }
        }
        return service;
    }

    private String getActionTag() {
        return ResManager.loadKDString("预警执行微服务",
            "EarlyWarnServiceImpl_0", "hrmp-hrcs-warn-business");
    }

    @Override
    public void execute(WarnExecuteParamBo warnExecuteParamBo) {
        String operationType = warnExecuteParamBo.getOperationType();
        long earlyWarnLogId = warnExecuteParamBo.getEarlyWarnLogId();
        Long warnSchemeId = warnExecuteParamBo.getWarnSchemeId();
        // Invalid requests only log an error and return without throwing, so callers see a normal
        // return. A scheme id of 0 counts as missing.
        if (warnSchemeId == null || warnSchemeId == 0L) {
            logger.error("warn scheme id is null, can't be execute!");
            return;
        }
        Long warnSceneId = warnExecuteParamBo.getWarnSceneId();
        String bizObjId = warnExecuteParamBo.getBizObjId();
        // A scene id and a business object id are alternatives: execution needs at least one of
        // them, and a scene id of 0 counts as absent.
        if ((warnSceneId == null || warnSceneId == 0L) && HRStringUtils.isEmpty(bizObjId)) {
            logger.error("scene_id_and_bizObjId_is_null, can't be execute!");
            return;
        }

        EngineLog log = EngineLog.getInstance(earlyWarnLogId, String.valueOf(warnSchemeId), warnSceneId, bizObjId);
        log.logRecord(getActionTag(), String.format(ResManager.loadKDString("预警微服务调用成功，等待引擎执行...traceId：%s",
            "EarlyWarnServiceImpl_1", "hrmp-hrcs-warn-business"), RequestContext.get().getTraceId()));
        try {
            EarlyWarnEngine engine =
                    new EarlyWarnEngine(String.valueOf(warnSchemeId), warnSceneId, bizObjId, log
                            , operationType,  warnExecuteParamBo.getExportProgress());
            engine.execute();
            log.logRecord(getActionTag(),
                ResManager.loadKDString("预警微服务调用完成...","EarlyWarnServiceImpl_2","hrmp-hrcs-warn-business"));
        } catch (Throwable e) {
            // A null message becomes an empty string, so no null is passed into the error code.
            String msg = e.getMessage();
            msg = msg == null ? "" : msg;
            String info = KDExceptionKit.formatErrorMessage(new ErrorCode("500", msg), e);
            log.logRecord(getActionTag(), String.format(
                ResManager.loadKDString("预警微服务异常：%s","EarlyWarnServiceImpl_4","hrmp-hrcs-warn-business"), info));
            logger.error(getActionTag(), e);
            // The failure is written to both the engine log and the server log, then rethrown
            // unchanged so the caller still receives it.
            throw e;
        }
    }
}
