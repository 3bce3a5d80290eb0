/* Stands in for the platform's kd.bos.servicehelper.devportal.BizAppServiceHelp: the application a form belongs to (bos_entityobject.bizapp). */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class BizAppServiceHelp {
    private BizAppServiceHelp() {
    }

    /** The id of the form's application, or null when the form or its application is unknown. */
    public static String getAppIdByFormNum(String formNumber) {
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(formNumber, "bos_entityobject");
        Object appId = entity == null ? null : entity.getRefId("bizapp");
        return appId == null ? null : appId.toString();
    }
}
