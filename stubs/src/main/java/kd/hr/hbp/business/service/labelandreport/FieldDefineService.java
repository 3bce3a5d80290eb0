/*
 * Stands in for the HR base layer's kd.hr.hbp.business.service.labelandreport.FieldDefineService:
 * the field tree of joined entities, built from the entity metadata. One root per entity (alias =
 * the join alias, path = the entity number); its children are the entity's fields, references
 * (with the referenced entity's id, number and name, one level) and entries (with their fields).
 * A field's alias is "<entity alias>.<property path>" and its path "<entity number>.<property path>".
 * Field nodes carry a value type but no control type: callers fill that in with AnalyseObjectUtil.
 */
package kd.hr.hbp.business.service.labelandreport;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;

public class FieldDefineService {
    private boolean showHRPersonQuery;
    private boolean concatFieldDisplayName;

    public FieldDefineService() {
    }

    public void setShowHRPersonQuery(boolean showHRPersonQuery) {
        this.showHRPersonQuery = showHRPersonQuery;
    }

    /** When true, a field's name is "<entity display name>.<field display name>". */
    public void setConcatFieldDisplayName(boolean concatFieldDisplayName) {
        this.concatFieldDisplayName = concatFieldDisplayName;
    }

    /** One root node per joined entity, in the given order (a new, mutable list). */
    public List<FieldTreeNode> getEntityAllFields(List<? extends JoinEntityCommonBo> entities, List<?> unused, boolean flag) {
        return getEntityAllFields(entities, unused);
    }

    public List<FieldTreeNode> getEntityAllFields(List<? extends JoinEntityCommonBo> entities, List<?> unused) {
        List<FieldTreeNode> roots = new ArrayList<>();
        if (entities != null) {
            for (JoinEntityCommonBo entity : entities) {
                roots.add(entityNode(entity.getEntityNumber(), entity.getEntityAlias(), entity.getDisplayName()));
            }
        }
        return roots;
    }

    /**
     * The root node of one entity. Its aliases begin with the entity number, as a run names the
     * fields; the second argument (callers pass the entity's table) is not used for them.
     */
    public FieldTreeNode getEntityFiledBo(String entityNumber, String tableAlias, boolean flag, Object unused) {
        return entityNode(entityNumber, entityNumber, null);
    }

    private FieldTreeNode entityNode(String entityNumber, String entityAlias, String displayName) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        String entityName = HRStringUtils.isEmpty(displayName) ? type.getDisplayName().getLocaleValue() : displayName;
        FieldTreeNode root = node(entityName, entityName, entityAlias, entityNumber, entityNumber, entityName, false);
        addChildren(root, type, entityAlias, entityNumber, entityNumber, entityName);
        return root;
    }

    /** Adds the fields, references and entries of a type (the entity or an entry row) under parent. */
    private void addChildren(FieldTreeNode parent, DynamicObjectType type, String alias, String path,
                             String entityNumber, String entityName) {
        for (IDataEntityProperty ip : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            String label = p.getDisplayName().getLocaleValue();
            String childAlias = alias + "." + p.getName();
            String childPath = path + "." + p.getName();
            if (p instanceof EntryProp) {
                FieldTreeNode entry = node(label, label, childAlias, childPath, entityNumber, entityName, false);
                entry.setEntry(true);
                addChildren(entry, ((EntryProp) p).getDynamicCollectionItemPropertyType(), childAlias, childPath, entityNumber, entityName);
                parent.getChildren().add(entry);
            } else if (p instanceof BasedataProp) {
                String refNumber = ((BasedataProp) p).getBaseEntityId();
                FieldTreeNode ref = node(fieldName(entityName, label), label, childAlias, childPath, entityNumber, entityName, false);
                ref.setComplexType("basedata");
                ref.setControlType(AnalyseObjectUtil.controlType(p.getKind()));
                ref.setBaseDataNum(refNumber);
                MainEntityType refType = EntityMetadataCache.getDataEntityType(refNumber);
                for (String name : new String[] {"id", "number", "name"}) {
                    DynamicProperty rp = refType.getProperty(name);
                    if (rp != null) {
                        ref.getChildren().add(fieldNode(refType, rp, childAlias, childPath, entityNumber, entityName));
                    }
                }
                parent.getChildren().add(ref);
            } else {
                parent.getChildren().add(fieldNode(type, p, alias, path, entityNumber, entityName));
            }
        }
    }

    /** A field node; a main entity's "id" carries that entity as base data. */
    private FieldTreeNode fieldNode(DynamicObjectType owner, DynamicProperty p, String alias, String path,
                                    String entityNumber, String entityName) {
        String label = p.getDisplayName().getLocaleValue();
        FieldTreeNode field = node(fieldName(entityName, label), label, alias + "." + p.getName(), path + "." + p.getName(),
            entityNumber, entityName, true);
        field.setValueType(AnalyseObjectUtil.valueType(p.getKind()));
        if (owner.getPrimaryKey() == p && !(owner instanceof EntryType)) {
            field.setBaseDataNum(owner.getName());
            field.setBaseDataIdType(p.getPropertyType() == String.class
                ? DataTypeEnum.STRING.getDataTypeKey() : DataTypeEnum.LONG.getDataTypeKey());
        }
        return field;
    }

    private String fieldName(String entityName, String label) {
        return concatFieldDisplayName ? entityName + "." + label : label;
    }

    private static FieldTreeNode node(String name, String originalName, String alias, String path,
                                      String entityNumber, String entityName, boolean field) {
        FieldTreeNode node = new FieldTreeNode();
        node.setName(name);
        node.setOriginalName(originalName);
        node.setFieldAlias(alias);
        node.setFieldPath(path);
        node.setEntityNumber(entityNumber);
        node.setEntityName(entityName);
        node.setField(field);
        node.setEntry(false);
        return node;
    }
}
