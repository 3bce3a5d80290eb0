/* Receivers of the "designee" type: the users the scheme names in its rcfixentryentity entry. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.user;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ReceiverUserProcessor {

    private static final ReceiverUserProcessor INSTANCE = new ReceiverUserProcessor();

    public static ReceiverUserProcessor getInstance() {
        return INSTANCE;
    }

    /** The ids of the designated users, in entry order (never null). */
    public List<Long> parseUsers(DynamicObject warnScheme) {
        List<Long> userIds = new ArrayList<>();
        for (DynamicObject entry : warnScheme.getDynamicObjectCollection("rcfixentryentity")) {
            long userId = entry.getLong("user.id");
            if (userId != 0L && !userIds.contains(userId)) {
                userIds.add(userId);
            }
        }
        return userIds;
    }
}
