/* Stands in for the HR base layer's kd.hr.hbp.common.util.HRDynamicObjectUtils: copying and reading entity rows. */
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies every property and every entry row of src into dst, except the primary keys (dst keeps its own). */
    public static void copy(DynamicObject src, DynamicObject dst) {
        for (IDataEntityProperty ip : src.getDynamicObjectType().getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if (p == src.getDynamicObjectType().getPrimaryKey() || !dst.containsProperty(p.getName())) {
                continue;
            }
            Object v = src.get(p.getName());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection target = dst.getDynamicObjectCollection(p.getName());
                target.clear();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject copy = target.addNew();
                    copy(row, copy);
                }
            } else if (v instanceof ILocaleString) {
                OrmLocaleValue lv = new OrmLocaleValue();
                lv.putAll((ILocaleString) v);
                dst.set(p.getName(), lv);
            } else {
                dst.set(p.getName(), v);
            }
        }
    }

    /** The values of the object by property name (references as their DynamicObject). */
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            map.put(p.getName(), obj.get(p.getName()));
        }
        return map;
    }
}
