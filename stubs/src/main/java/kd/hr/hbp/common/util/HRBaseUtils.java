/* Stands in for the HR base layer's kd.hr.hbp.common.util.HRBaseUtils: fills the creator, modifier and their times. */
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public final class HRBaseUtils {
    private HRBaseUtils() {
    }

    /** Sets creator and createtime (when not yet set), modifier and modifytime, where the entity has them. */
    public static void setSysField(DynamicObject obj) {
        long user = RequestContext.get().getCurrUserId();
        Date now = new Date();
        if (obj.containsProperty("creator") && obj.get("creator") == null) {
            obj.set("creator", user);
        }
        if (obj.containsProperty("createtime") && obj.get("createtime") == null) {
            obj.set("createtime", now);
        }
        if (obj.containsProperty("modifier")) {
            obj.set("modifier", user);
        }
        if (obj.containsProperty("modifytime")) {
            obj.set("modifytime", now);
        }
    }
}
