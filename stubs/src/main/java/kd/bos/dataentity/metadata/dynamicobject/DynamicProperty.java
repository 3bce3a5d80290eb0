/*
 * Stands in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicProperty. Here it
 * also keeps what the stand-in's schema file says of the field: its kind (text, long, date, ..., or
 * "ref"), its column, and any further attributes (mask, format, ...).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicProperty implements ISimpleProperty {
    private final String name;
    private final String alias;
    private final String kind;
    private final Class<?> propertyType;
    private LocaleString displayName;
    private final Map<String, Object> attributes = new HashMap<>();

    public DynamicProperty(String name, String alias, String kind, Class<?> propertyType) {
        this.name = name;
        this.alias = alias;
        this.kind = kind;
        this.propertyType = propertyType;
        this.displayName = new LocaleString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    /** The column the property is stored in. */
    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The schema kind: text, longtext, int, long, decimal, boolean, date, datetime, multilang, combo, ref, entry. */
    public String getKind() {
        return kind;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return name;
    }
}
