/* The data access of the stored warning messages: their heads and their table rows. */
package kd.hr.hrcs.common.constants.msgpersist;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface MsgPersistConstants {
    HRBaseServiceHelper MSG_PERSIST_HELPER = new HRBaseServiceHelper("hrcs_warnmsgpersist");

    HRBaseServiceHelper MSG_ROW_DATA_HELPER = new HRBaseServiceHelper("hrcs_warnmsgrowdata");
}
