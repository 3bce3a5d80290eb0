/* Stands in for the platform's kd.bos.servicehelper.DBServiceHelper: a new global long id. */
package kd.bos.servicehelper;

import kd.bos.id.IDService;

public final class DBServiceHelper {
    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return IDService.get().genLongId();
    }
}
