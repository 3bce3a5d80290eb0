/*
 * Turns the context's type "1" field aliases into WarnMultiFieldConfVO entries, keeping only
 * multilingual text fields. Each alias is resolved against the main entity or a joined entity
 * through entry, sub-entry and basedata hops. While resolving, setEntityInfo stamps the owning
 * entity's number, key and key type onto the VO and into the caller's tablePk map. If a
 * multilingual field's key alias is missing, one is appended to the context's field list, so the
 * context changes as a side effect. transCacheSet lasts as long as the instance, so an alias is
 * handled at most once across repeated transfer calls.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.SubEntryProp;
import kd.hr.hbp.business.service.complexobj.util.FieldFullPathParseUtil;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldConfVO;

public class EntityQueryFieldTransfer {
    /**
     * Key type per primary key, stored under the bare key name for the main entity and under
     * "alias.keyName" for each joined entity; filled only when transfer returns a non-null list.
     */
    private final Map<String, DataTypeEnum> pkDataTypeMap = new HashMap<>(16);
    private final HRComplexObjContext complexObjCont;
    private final MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();

    /**
     * Aliases already handled by this instance; later transfer calls skip them and do not return
     * their VOs again.
     */
    private final Set<String> transCacheSet = new HashSet<>(16);

    public EntityQueryFieldTransfer(HRComplexObjContext complexObjCont) {
        this.complexObjCont = complexObjCont;
    }

    public List<WarnMultiFieldConfVO> transfer(Map<String, String> tablePk) {
        // The filter collects into a new list, so key fields appended to the context during this
        // loop are not visited in this call.
        List<HRComplexObjFieldInfo> fieldInfoList = complexObjCont.getComplexObjFieldInfoList().stream()
            .filter(complexObjFieldInfo -> "1".equals(complexObjFieldInfo.getFieldType())).collect(Collectors.toList());
        // Join alias to related entity number; when two relations share an alias, the later one
        // wins instead of toMap throwing.
        Map<String, String> relEntityMap = complexObjCont.getJoinRelationList().stream()
            .collect(Collectors.toMap(HRComplexObjJoinRelation::getRelEntityAlias,
                HRComplexObjJoinRelation::getRelEntityNumber, (oldValue, newValue) -> newValue));
        List<WarnMultiFieldConfVO> entityFieldInfoList = new ArrayList<>(fieldInfoList.size());
        String entityNumber = complexObjCont.getEntityNumber();
        MainEntityType mainEntityType = entityTypeUtil.getMainEntityType(entityNumber);
        for (HRComplexObjFieldInfo fieldInfo : fieldInfoList) {
            String fieldAlias = fieldInfo.getAlias();
            if (transCacheSet.contains(fieldAlias)){
                continue;
            }
            transCacheSet.add(fieldAlias);
            WarnMultiFieldConfVO entityFieldInfo = getEntityFieldInfo(tablePk, relEntityMap, entityNumber, mainEntityType, fieldInfo);
            if (entityFieldInfo !=null){
                entityFieldInfoList.add(entityFieldInfo);
            }
        }
        // When no multilingual field resolves, callers get null rather than an empty list, and
        // pkDataTypeMap is left untouched.
        if (entityFieldInfoList.isEmpty()) {
            return null;
        }
        ISimpleProperty primaryKey = mainEntityType.getPrimaryKey();
        DataTypeEnum pkDataType = DataTypeEnum.LONG;
        if ("java.lang.String".equalsIgnoreCase(primaryKey.getPropertyType().getName())) {
            pkDataType = DataTypeEnum.STRING;
        }
        pkDataTypeMap.put(primaryKey.getName(), pkDataType);

        for (Map.Entry<String, String> entry : relEntityMap.entrySet()) {
            String entityAlias = entry.getKey();
            String relEntityNumber = entry.getValue();
            MainEntityType relEntityType = entityTypeUtil.getMainEntityType(relEntityNumber);
            ISimpleProperty relEntityTypePrimaryKey = relEntityType.getPrimaryKey();
            pkDataType = DataTypeEnum.LONG;
            if ("java.lang.String".equalsIgnoreCase(relEntityTypePrimaryKey.getPropertyType().getName())) {
                pkDataType = DataTypeEnum.STRING;
            }
            pkDataTypeMap.put(entityAlias+"."+relEntityTypePrimaryKey.getName(), pkDataType);
        }
        return entityFieldInfoList;
    }

    private WarnMultiFieldConfVO getEntityFieldInfo(Map<String, String> tablePk, Map<String, String> relEntityMap, String entityNumber, MainEntityType mainEntityType, HRComplexObjFieldInfo fieldInfo) {
        return getEntityFieldInfo(tablePk, relEntityMap, entityNumber, mainEntityType, fieldInfo.getAlias(), fieldInfo.getFullPath());
    }

    /**
     * Returns the VO only when the resolved property is multilingual text; any other property, or
     * an unresolved path, gives null. Example: with main entity "e", alias "e.org.name" is
     * stripped to "org.name", walked through basedata org to its name field, and gets fieldIdAlias
     * "org." plus the org entity's key name.
     */
    private WarnMultiFieldConfVO getEntityFieldInfo(Map<String, String> tablePk, Map<String, String> relEntityMap, String entityNumber, MainEntityType mainEntityType, String fieldAlias, String fieldFullPath) {
        WarnMultiFieldConfVO entityFieldInfo = new WarnMultiFieldConfVO();
        entityFieldInfo.setFieldAlias(fieldAlias);
        String relEntityNumber = FieldFullPathParseUtil.getFieldEntityNumber(relEntityMap, fieldAlias);
        DynamicProperty property;
        // An empty lookup result is treated as the main entity's field, and a leading
        // "entityNumber." is removed first.
        if (HRStringUtils.isEmpty(relEntityNumber)) {
            if (fieldAlias.startsWith(entityNumber + ".")) {
                fieldAlias = fieldAlias.replaceFirst(entityNumber + "\\.", "");
            }
            setEntityInfo(mainEntityType, entityFieldInfo, tablePk);
            property = getFieldRealProperty(mainEntityType, fieldAlias, entityFieldInfo, tablePk);
        } else { // 包含实体别名前缀(relEntityAlias.xxx)
            MainEntityType fieldEntityType = entityTypeUtil.getMainEntityType(relEntityNumber);
            // The first segment is taken as the join alias and stripped only for resolving;
            // fieldAlias keeps the prefix, so the key alias built below carries it too.
            String[] fieldAliasArr = fieldAlias.split("\\.");
            String relEntityAlias = fieldAliasArr[0];
            String shortFieldAlias = fieldAlias.replaceFirst(relEntityAlias + "\\.", "");
            setEntityInfo(fieldEntityType, entityFieldInfo, tablePk);
            property = getFieldRealProperty(fieldEntityType, shortFieldAlias, entityFieldInfo, tablePk);
        }
       if (property instanceof MuliLangTextProp){
            String pkFieldAlias;
            // For entry fields the key alias is the entry path plus "id": fieldKey
            // "entryentity.name" gives "entryentity.id", which also becomes pkField.
            if (entityFieldInfo.isEntryField()){
                pkFieldAlias = entityFieldInfo.getFieldKey().substring(0, entityFieldInfo.getFieldKey().lastIndexOf('.')+1) + "id";
                entityFieldInfo.setPkField(pkFieldAlias);
                entityFieldInfo.setFieldIdAlias(pkFieldAlias);
            }else {
                // Outside entries the stored field key is the bare property name, and the key
                // alias replaces the last segment of the alias with pkField: "org.name" with
                // pkField "id" gives "org.id".
                entityFieldInfo.setFieldKey(property.getName());
                pkFieldAlias = fieldAlias.substring(0, fieldAlias.lastIndexOf('.')+1) + entityFieldInfo.getPkField();
                entityFieldInfo.setFieldIdAlias(pkFieldAlias);
            }

           // Adds the owner's key column to the context when it is not already selected, so key
           // values appear in the query result; its full path is the field's path with the last
           // segment replaced by pkField.
           boolean contains = complexObjCont.getComplexObjFieldInfoList().stream().map(HRComplexObjFieldInfo::getAlias).anyMatch(alias -> alias.equals(pkFieldAlias));
           if (!contains){
               String pkFieldFullPath = fieldFullPath.substring(0, fieldFullPath.lastIndexOf('.')+1) + entityFieldInfo.getPkField();
               HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(pkFieldFullPath, "1", pkFieldAlias);
               fieldInfo.setDataType(DataTypeEnum.of(entityFieldInfo.getPkType()));
               complexObjCont.getComplexObjFieldInfoList().add(fieldInfo);
           }

        } else {
           return null;
       }
       return entityFieldInfo;
    }

    /**
     * Walks a dot path of one to five segments, one hop per recursion; longer paths give null. At
     * a single segment, setEntityInfo records the owner, but does nothing for entry types, so the
     * entry flag survives.
     */
    private DynamicProperty getFieldRealProperty(DynamicObjectType entityType, String originField, WarnMultiFieldConfVO entityFieldInfo, Map<String, String> tablePk) {
        String[] split = originField.split("\\.");
        if (1 > split.length || split.length > 5) {
            return null;
        }
        if (split.length == 1) {
            setEntityInfo(entityType, entityFieldInfo, tablePk);
            return entityType.getProperty(split[0]);
        } else {
            DynamicProperty property = entityType.getProperty(split[0]);
            // Marks the VO as an entry field with the whole remaining path as fieldKey, then
            // continues in the entry row type. If the next segment is a sub-entry, that hop is
            // taken too, so "entry.sub.name" resolves "name" in the sub-entry rows.
            if (property instanceof EntryProp) {
                entityFieldInfo.setEntryField(true);
                entityFieldInfo.setFieldKey(originField);
                DynamicObjectType entryType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
                originField = originField.replaceFirst(split[0] + "\\.", "");
                if (split.length >= 3) {

                    DynamicProperty tempProp = entryType.getProperty(split[1]);  // 分录
                    if (tempProp instanceof SubEntryProp) {
                        entryType = ((SubEntryProp) tempProp).getDynamicCollectionItemPropertyType();
                        originField = originField.replaceFirst(split[1] + "\\.", "");
                    }
                }
                return getFieldRealProperty(entryType, originField, entityFieldInfo, tablePk);
            } else if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                String restField = originField.replaceFirst(split[0] + "\\.", "");
                return getFieldRealProperty(entityTypeUtil.getMainEntityType(basedataProp.getBaseEntityId()), restField, entityFieldInfo, tablePk);
            } else {
                return property;
            }
        }
    }

    /**
     * Entry types are skipped so they never replace the parent entity's number, key or type
     * already on the VO.
     */
    private void setEntityInfo(DynamicObjectType entityType, WarnMultiFieldConfVO entityFieldInfo, Map<String, String> tablePk) {
        if (entityType instanceof EntryType) {
            return;
        }
        String mainTable = entityType.getAlias();
        String mainTablePk = entityType.getPrimaryKey().getAlias();
        String pkField = entityType.getPrimaryKey().getName();
        entityFieldInfo.setEntityNumber(entityType.getName());
        entityFieldInfo.setPkField(pkField);
        ISimpleProperty primaryKey = entityType.getPrimaryKey();
        String pkDataType = DataTypeEnum.LONG.getDataTypeKey();
        if ("java.lang.String".equalsIgnoreCase(primaryKey.getPropertyType().getName())) {
            pkDataType = DataTypeEnum.STRING.getDataTypeKey();
        }
        entityFieldInfo.setPkType(pkDataType);
        tablePk.put(mainTable, mainTablePk);
        entityFieldInfo.setEntryField(false);
    }
}
