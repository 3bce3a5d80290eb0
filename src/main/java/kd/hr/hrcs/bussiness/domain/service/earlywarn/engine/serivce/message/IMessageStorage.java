/*
 * Stores the messages of a warning run: each message with its rows as they are built, the heads
 * again once the total is known, and the conversion of one message into what is stored.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgDataPersistBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgFinalPersistObj;

public interface IMessageStorage<H, R> {
    void storeMessage(EarlyWarnContext context, EngineLog log);

    void updateStoreMessageHead(EarlyWarnContext context, EngineLog log);

    MsgFinalPersistObj<H, R> toStoreApiObj(Object msgId, MsgDataPersistBo msgDataPersistBo);
}
