/* Stands in for the platform's kd.bos.data.BusinessDataWriter: writes objects of a class-mapped type to its table (insert or update by key). */
package kd.bos.data;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils.ClassEntityType;
import kd.bos.stub.Database;

public final class BusinessDataWriter {
    private BusinessDataWriter() {
    }

    public static void save(IDataEntityType type, Object[] objects) {
        ClassEntityType t = (ClassEntityType) type;
        for (Object obj : objects) {
            List<String> cols = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (Map.Entry<String, Method> e : t.getColumns().entrySet()) {
                try {
                    cols.add(e.getKey());
                    values.add(e.getValue().invoke(obj));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            Database.update("MERGE INTO " + t.getAlias() + " (" + String.join(", ", cols) + ") KEY (" + t.getPrimaryKey()
                + ") VALUES (" + String.join(",", Collections.nCopies(cols.size(), "?")) + ")", values.toArray());
        }
    }
}
