/* Stands in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: an entity type built from the schema. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String alias;
    private LocaleString displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicProperty primaryKey;

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
        this.displayName = new LocaleString(name);
    }

    /** The entity number. */
    @Override
    public String getName() {
        return name;
    }

    /** The table. */
    @Override
    public String getAlias() {
        return alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        IDataEntityProperty p = properties.get(name);
        return (DynamicProperty) p;
    }

    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public void addProperty(DynamicProperty property, boolean primaryKey) {
        properties.add(property);
        if (primaryKey) {
            this.primaryKey = property;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
