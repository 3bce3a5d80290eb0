/*
 * Stands in for the platform's kd.bos.metadata.dao.MetadataDao: a form's runtime metadata, derived
 * from the entity metadata: one field control per field, whose display format and mask are the
 * field's "format" and "mask" attributes in the schema.
 */
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.stub.Metadata;

public final class MetadataDao {
    private MetadataDao() {
    }

    /** The id of the form (here its number), or null when there is no such entity. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return Metadata.find(number) == null ? null : number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        MainEntityType type = Metadata.get(id);
        FormMetadata form = new FormMetadata();
        for (IDataEntityProperty ip : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            Object format = p.getAttributes().get("format");
            Object mask = p.getAttributes().get("mask");
            form.getItems().add(new FieldAp(p.getName(), format == null ? null : format.toString(), mask == null ? null : mask.toString()));
        }
        return form;
    }
}
