/*
 * Lazily creates one shared factory with double-checked locking, and always returns the
 * NoSplitMessageNewBuilder instance whatever the context holds.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMessageBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

@ExcludeFromJacocoGeneratedReport
public class MessageBuilderFactory {

    private MessageBuilderFactory(){

    }
    /**
     * Being volatile makes the fully constructed instance visible to threads that skip the
     * synchronized block.
     */
    private static volatile MessageBuilderFactory service=null;
    public static MessageBuilderFactory getInstance( ) {
        if(null==service){
            synchronized(MessageBuilderFactory.class) {
                if(null==service){
                    service=new MessageBuilderFactory();
                }
            }
        }
        return service;
    }

    public IMessageBuilder createMessageBuilder(EarlyWarnContext context) {
        return NoSplitMessageNewBuilder.getInstance();
    }
}
