/* Stands in for the platform's kd.bos.servicehelper.BusinessDataServiceHelper: loads whole entity rows from the database. */
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Metadata;
import kd.bos.stub.Orm;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    /**
     * The stub ignores selectProperties here and in every overload, so each row comes back with
     * all its properties, whereas the platform loads only the listed ones.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return Orm.load(Metadata.get(entityName), filters, orderBy, 0, 0);
    }

    /** One page of rows: pageIndex counts pages of pageSize rows from 0. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        return Orm.load(Metadata.get(entityName), filters, orderBy, pageIndex * pageSize, pageSize);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> list = Orm.loadByIds(Metadata.get(entityName), Collections.singletonList(pk));
        return list.isEmpty() ? null : list.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }
}
