/*
 * Loads the hrcs_warnmsgpersist record with the given primary key, reading only its bilingual
 * field, and returns that boolean flag.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MsgPersistService {

    public static boolean isBilingual(Object pk){
        HRBaseServiceHelper msgPersistService = new HRBaseServiceHelper("hrcs_warnmsgpersist");
        DynamicObject dynamicObject = msgPersistService.queryOriginalOne("bilingual", pk);
        return dynamicObject.getBoolean("bilingual");
    }
}
