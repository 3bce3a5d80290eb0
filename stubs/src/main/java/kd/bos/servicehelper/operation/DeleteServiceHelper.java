/* Stands in for the platform's kd.bos.servicehelper.operation.DeleteServiceHelper: deletes entity rows (with their entries). */
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Metadata;
import kd.bos.stub.Orm;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    public static int delete(String entityName, QFilter[] filters) {
        return Orm.delete(Metadata.get(entityName), filters);
    }
}
