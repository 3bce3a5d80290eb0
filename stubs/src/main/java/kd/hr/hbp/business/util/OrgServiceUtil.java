/* Stands in for the HR base layer's OrgServiceUtil: the root of the administrative organisations (the one without a parent). */
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class OrgServiceUtil {
    private OrgServiceUtil() {
    }

    public static long getAdminRootOrgId() {
        DynamicObject[] roots = new HRBaseServiceHelper("haos_adminorghr").queryOriginalArray("id",
            new QFilter[]{new QFilter("parentorg", "=", 0L)}, "id");
        return roots.length == 0 ? 0L : roots[0].getLong("id");
    }
}
