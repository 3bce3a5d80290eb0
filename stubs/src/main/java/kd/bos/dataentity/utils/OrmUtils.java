/* Stands in for the platform's kd.bos.dataentity.utils.OrmUtils: the entity type of a plain Java class mapped by attributes. */
package kd.bos.dataentity.utils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.clr.SimplePropertyAttribute;

public final class OrmUtils {
    private OrmUtils() {
    }

    /** The type of a class annotated with DataEntityTypeAttribute, its columns read from SimplePropertyAttribute getters. */
    public static IDataEntityType getDataEntityType(Class<?> cls) {
        DataEntityTypeAttribute typeAttr = cls.getAnnotation(DataEntityTypeAttribute.class);
        if (typeAttr == null) {
            throw new IllegalArgumentException(cls.getName() + " is not an ORM entity class");
        }
        Map<String, Method> columns = new LinkedHashMap<>();
        String[] pk = new String[1];
        for (Method m : cls.getMethods()) {
            SimplePropertyAttribute p = m.getAnnotation(SimplePropertyAttribute.class);
            if (p != null) {
                columns.put(p.alias(), m);
                if (p.isPrimaryKey()) {
                    pk[0] = p.alias();
                }
            }
        }
        return new ClassEntityType(typeAttr.name().isEmpty() ? cls.getSimpleName() : typeAttr.name(), typeAttr.tableName(), columns, pk[0]);
    }

    /** A type read from a class: its table, and its columns with the getters that read them. */
    public static final class ClassEntityType implements IDataEntityType {
        private final String name;
        private final String table;
        private final Map<String, Method> columns;
        private final String primaryKey;

        ClassEntityType(String name, String table, Map<String, Method> columns, String primaryKey) {
            this.name = name;
            this.table = table;
            this.columns = columns;
            this.primaryKey = primaryKey;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAlias() {
            return table;
        }

        public Map<String, Method> getColumns() {
            return columns;
        }

        public String getPrimaryKey() {
            return primaryKey;
        }
    }
}
