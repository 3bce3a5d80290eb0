/* The receiver step of a warning run: resolves who gets the messages, by the scheme's receiver types. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

public class ReceiverAction implements IEarlyWarnAction {

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        // The same tag marks both log lines of this step.
        String actionTag = ResManager.loadKDString("解析接收人动作", "ReceiverAction_0", "hrmp-hrcs-warn-business", new Object[0]);
        log.logRecord(actionTag, ResManager.loadKDString("开始解析接收人", "ReceiverAction_1", "hrmp-hrcs-warn-business", new Object[0]));
        // The processor resolves the receivers into the context. The count in the second log line
        // is read from the context after it returns.
        ReceiverProcessor.getInstance().processReceiver(context, log);
        log.logRecord(actionTag, String.format(ResManager.loadKDString("接收人解析完成，共%s人",
            "ReceiverAction_2", "hrmp-hrcs-warn-business", new Object[0]), context.getUserCount()));
    }
}
