/*
 * Hands the message step entirely to the MessageProcessor singleton, passing the shared context
 * and engine log, so all message handling and its logging happen there.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MessageProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

/**
 * @Description 消息动作
 **/
public class MessageAction implements IEarlyWarnAction {

    private static final Log log = LogFactory.getLog(MessageAction.class);

    @Override
    public void execute(EarlyWarnContext earlyWarnContext, EngineLog engineLog) {
        // 预警消息处理
        MessageProcessor.getInstance().processMessage(earlyWarnContext, engineLog);
    }
}
