/* Stands in for the platform's kd.bos.servicehelper.user.UserServiceHelper: the current user's bos_user row. */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    public static DynamicObject getCurrentUser(String selectProperties) {
        return BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user", selectProperties);
    }
}
