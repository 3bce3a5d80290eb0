/* Stands in for the platform's kd.bos.entity.property.FieldProp: a field stored in one column. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    public FieldProp(String name, String alias, String kind, Class<?> propertyType) {
        super(name, alias, kind, propertyType);
    }
}
