/* Stands in for the platform's kd.bos.entity.EntityType: an entity or entry type of the schema. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    public EntityType(String name, String alias) {
        super(name, alias);
    }
}
