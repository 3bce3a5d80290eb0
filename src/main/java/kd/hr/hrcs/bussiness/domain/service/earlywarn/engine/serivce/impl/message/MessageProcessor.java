/*
 * Entry point for the message action of an early-warning run, kept as a lazily created singleton.
 * processMessage requires a context with a warn scheme, records the action tag on the context, and
 * hands the context to whichever builder MessageBuilderFactory chooses for it.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMessageProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

public class MessageProcessor implements IMessageProcessor {

    private String getActionTagMessage() {
        return ResManager.loadKDString("处理消息动作", "MessageProcessor_1", "hrmp-hrcs-warn-business", new Object[0]);
    }

    private MessageProcessor(){

    }

    /**
     * Volatile so that the double-checked lazy creation in getInstance never hands out an instance
     * before its construction is visible to other threads.
     */
    private volatile static MessageProcessor service = null;

    public static MessageProcessor getInstance(){
        if(service == null){
            synchronized (MessageProcessor.class){
                if(service == null){
                    service = new MessageProcessor();
                }
            }
        }

        return service;
    }

    @Override
    public void processMessage(EarlyWarnContext context, EngineLog engineLog) {
        // A null context or a missing warn scheme stops the run here with a business exception,
        // before any tag is set or builder is chosen.
        if(!validateData(context)) {
            throw new KDBizException(ResManager.loadKDString("预警消息解析失败。", "MessageProcessor_0", "hrmp-hrcs-warn-business", new Object[0]));
        }

        context.setActionTag(getActionTagMessage());

        // The tag is set first so it is already on the context while the builder works.
        MessageBuilderFactory.getInstance().createMessageBuilder(context).buildMessage(context, engineLog);
    }

    private boolean validateData(EarlyWarnContext context){
        if(context == null){
            return false;
        }
        DynamicObject dynamicObject = context.getWarnScheme();
        if(dynamicObject == null){
            return false;
        }

        return true;
    }
}
