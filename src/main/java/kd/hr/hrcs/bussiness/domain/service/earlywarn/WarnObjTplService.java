/*
 * Answers questions about the applications that provide warning services: the cloud an application
 * belongs to, and whether it is an application of the platform's standard product.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WarnObjTplService {

    private static final WarnObjTplService INSTANCE = new WarnObjTplService();

    private final HRBaseServiceHelper appHelper = new HRBaseServiceHelper("bos_devportal_bizapp");

    public static WarnObjTplService getInstance() {
        return INSTANCE;
    }

    /** The number of the cloud the application with this number belongs to, or null. */
    public String getCloudNmuByAppNum(String appNum) {
        DynamicObject app = loadApp(appNum);
        DynamicObject cloud = app == null ? null : app.getDynamicObject("bizcloud");
        return cloud == null ? null : cloud.getString("number");
    }

    /** Whether the application with this number belongs to the platform's standard product. */
    public boolean isKingdeeIsv(String appNum) {
        DynamicObject app = loadApp(appNum);
        return app != null && app.getBoolean("standardapp");
    }

    private DynamicObject loadApp(String appNum) {
        return appHelper.queryOne("number,bizcloud,standardapp", new QFilter[]{new QFilter("number", "=", appNum)});
    }
}
