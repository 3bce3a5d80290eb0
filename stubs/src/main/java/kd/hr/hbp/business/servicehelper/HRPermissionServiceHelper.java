/*
 * Stands in for the HR base layer's kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper: the
 * HR data permission of a user, answered from the rule table perm_hrdatarule (user, entitynumber,
 * dataid, includesub, allrows).
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRPermissionServiceHelper {

    /**
     * The ids of the entity's rows the user may see, or null when a rule grants all rows. A rule
     * grants its dataid, and for haos_adminorghr with includesub also every organisation below it.
     * No rule for the user and entity: an empty set (sees nothing).
     */
    public static Set<Long> getPermDataIds(long userId, String entityNumber) {
        Set<Long> ids = new HashSet<>();
        List<Long> withSub = new ArrayList<>();
        for (DynamicObject rule : new HRBaseServiceHelper("perm_hrdatarule").queryOriginalArray("dataid,includesub,allrows",
                new QFilter[] {new QFilter("user", "=", userId), new QFilter("entitynumber", "=", entityNumber)})) {
            if (rule.getBoolean("allrows")) {
                return null;
            }
            ids.add(rule.getLong("dataid"));
            if (rule.getBoolean("includesub") && "haos_adminorghr".equals(entityNumber)) {
                withSub.add(rule.getLong("dataid"));
            }
        }
        ids.addAll(HRMServiceHelper.subOrgIds(withSub));
        return ids;
    }
}
