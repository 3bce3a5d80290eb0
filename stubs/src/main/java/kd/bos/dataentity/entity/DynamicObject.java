/*
 * Stands in for the platform's kd.bos.dataentity.entity.DynamicObject: the values of one entity row
 * by property. A reference reads as the referenced DynamicObject, loaded by its id on first use;
 * an entry reads as a DynamicObjectCollection; a dotted name ("user.name") walks through
 * references. Rows of a flat query have properties named by the selected paths.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.stub.Orm;

public class DynamicObject extends DataEntityBase {
    private static final long serialVersionUID = 1L;

    /** A reference not yet loaded: only its id is known. */
    private static final class RefId implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final Object id;

        RefId(Object id) {
            this.id = id;
        }
    }

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties()) {
            values.put(p.getName(), defaultValue((DynamicProperty) p));
        }
    }

    private Object defaultValue(DynamicProperty p) {
        switch (p.getKind()) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "text":
            case "longtext":
            case "combo":
                return "";
            case "multilang":
                return new OrmLocaleValue();
            case "entry":
                return new DynamicObjectCollection(((EntryProp) p).getDynamicCollectionItemPropertyType(), this);
            default:
                return null;
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        if (type.getPrimaryKey() == null) {
            return null;
        }
        return values.get(type.getPrimaryKey().getName());
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p != null) {
            return resolve(p);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicProperty first = type.getProperty(name.substring(0, dot));
            if (first instanceof EntryProp) {
                DynamicObjectCollection rows = (DynamicObjectCollection) resolve(first);
                return rows.isEmpty() ? null : rows.get(0).get(name.substring(dot + 1));
            }
            if (first != null) {
                Object ref = resolve(first);
                return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
            }
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
    }

    private Object resolve(DynamicProperty p) {
        Object v = values.get(p.getName());
        if (v instanceof RefId) {
            Object id = ((RefId) v).id;
            DynamicObject loaded = Orm.loadRef(((BasedataProp) p).getBaseEntityId(), id);
            values.put(p.getName(), loaded == null ? v : loaded);
            return loaded;
        }
        return v;
    }

    /** The id a reference holds, without loading it. */
    public Object getRefId(String name) {
        Object v = values.get(type.getProperty(name).getName());
        if (v instanceof RefId) {
            return ((RefId) v).id;
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : null;
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
        }
        values.put(p.getName(), convert(p, value));
    }

    private Object convert(DynamicProperty p, Object value) {
        switch (p.getKind()) {
            case "ref":
                if (value == null || value instanceof DynamicObject) {
                    return value;
                }
                if (isEmptyId(value)) {
                    return null;
                }
                return new RefId(value instanceof String && Long.class == Orm.pkType(((BasedataProp) p).getBaseEntityId())
                    ? Long.valueOf((String) value) : value);
            case "multilang":
                if (value == null || value instanceof OrmLocaleValue) {
                    return value;
                }
                OrmLocaleValue lv = new OrmLocaleValue();
                if (value instanceof Map) {
                    ((Map<?, ?>) value).forEach((k, v) -> lv.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
                } else {
                    Object old = values.get(p.getName());
                    if (old instanceof OrmLocaleValue) {
                        lv.putAll((OrmLocaleValue) old);
                    }
                    lv.setLocaleValue(String.valueOf(value));
                }
                return lv;
            case "entry":
                return value;
            default:
                return convertSimple(p.getPropertyType(), value);
        }
    }

    private static boolean isEmptyId(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue() == 0L;
        }
        return value.toString().trim().isEmpty();
    }

    /** Converts a value to the given simple type (Long, Integer, BigDecimal, Boolean, Date, String). */
    public static Object convertSimple(Class<?> t, Object value) {
        if (value == null || t == null || t.isInstance(value)) {
            return value;
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (t == Long.class) {
            return value instanceof Number ? ((Number) value).longValue()
                : value.toString().trim().isEmpty() ? 0L : Long.valueOf(value.toString().trim());
        }
        if (t == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue()
                : value.toString().trim().isEmpty() ? 0 : Integer.valueOf(value.toString().trim());
        }
        if (t == BigDecimal.class) {
            return value instanceof Number ? new BigDecimal(value.toString()) : new BigDecimal(value.toString().trim());
        }
        if (t == Boolean.class) {
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            String s = value.toString().trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        if (t == String.class) {
            if (value instanceof Boolean) {
                return ((Boolean) value) ? "1" : "0";
            }
            return value.toString();
        }
        return value;
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        Object l = convertSimple(Long.class, v);
        return l == null ? 0L : (Long) l;
    }

    public int getInt(String name) {
        Object v = get(name);
        Object i = convertSimple(Integer.class, v);
        return i == null ? 0 : (Integer) i;
    }

    public boolean getBoolean(String name) {
        Object b = convertSimple(Boolean.class, get(name));
        return b != null && (Boolean) b;
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? null : (BigDecimal) convertSimple(BigDecimal.class, v);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null || v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new OrmLocaleValue(v.toString());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
