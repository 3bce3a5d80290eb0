/* The message step of a warning run: builds, stores and sends the messages. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

public interface IMessageProcessor {
    void processMessage(EarlyWarnContext context, EngineLog log);
}
