/* Receivers of the "role" type: the members of each role the scheme names in its rcroleentryentity entry. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.role;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReceiverRoleProcessor {

    private static final ReceiverRoleProcessor INSTANCE = new ReceiverRoleProcessor();

    private final HRBaseServiceHelper userRoleHelper = new HRBaseServiceHelper("perm_userrole");

    public static ReceiverRoleProcessor getInstance() {
        return INSTANCE;
    }

    /** Role id (as text) to the ids of the role's users; a role without members maps to an empty list. */
    public Map<String, List<Long>> parseUsers(DynamicObject warnScheme) {
        Map<String, List<Long>> roleUsers = new LinkedHashMap<>();
        for (DynamicObject entry : warnScheme.getDynamicObjectCollection("rcroleentryentity")) {
            long roleId = entry.getLong("role.id");
            if (roleId == 0L || roleUsers.containsKey(String.valueOf(roleId))) {
                continue;
            }
            List<Long> userIds = new ArrayList<>();
            for (DynamicObject member : userRoleHelper.queryOriginalArray("user.id", new QFilter[]{new QFilter("role.id", "=", roleId)})) {
                long userId = member.getLong("user.id");
                if (userId != 0L && !userIds.contains(userId)) {
                    userIds.add(userId);
                }
            }
            roleUsers.put(String.valueOf(roleId), userIds);
        }
        return roleUsers;
    }
}
