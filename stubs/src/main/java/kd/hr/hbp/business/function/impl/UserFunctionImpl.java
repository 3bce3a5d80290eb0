/*
 * Stands in for the HR base layer's UserFunctionImpl: the user functions of calculated fields keep
 * here, per tenant, function type and person entity, the user names found for each person id.
 */
package kd.hr.hbp.business.function.impl;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserFunctionImpl {
    private static final UserFunctionImpl INSTANCE = new UserFunctionImpl();
    private final Map<String, Map<Long, Set<String>>> entityUserMap = new ConcurrentHashMap<>();

    public static UserFunctionImpl getInstance() {
        return INSTANCE;
    }

    public Map<String, Map<Long, Set<String>>> getEntityUserMap() {
        return entityUserMap;
    }
}
