/*
 * Fills the user-function calculated fields of a warning query (self, superior, department
 * leader): each such column gets, for the person its referenced ".id" field holds in the row, the
 * names of the users that ReceiverPreRelationProcessor.parseUsersList found and cached for that
 * function and person entity, joined with ",".
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query.function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.business.function.impl.UserFunctionImpl;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hrcs.common.constants.earlywarn.ReceiverFunctionEnum;

/**
 * Every column is copied and only the user-function columns found in the constructor are
 * overwritten, so the output keeps the input's RowMeta unchanged.
 */
public class UserCalcFieldMap extends MapFunction {
    private static final long serialVersionUID = 1L;

    /**
     * Both the input and the output layout, since no column is added or removed.
     */
    private final RowMeta rowMeta;

    /** Column index of each user-function field -> {cache key, alias of the person id it reads}. */
    private final Map<Integer, String[]> columns = new HashMap<>();

    /**
     * A field gets an entry only if its alias is in the row, its full path holds a function type,
     * and one of its reference aliases ends in ".id", resolves to an entity and is itself in the
     * row. The first such reference wins. Fields without an entry pass through with their value
     * unchanged.
     */
    public UserCalcFieldMap(List<HRComplexObjFieldInfo> userCalcFields, RowMeta rowMeta, String mainEntityNumber,
                            Map<String, String> relEntityMap, List<HRComplexObjFieldInfo> allFieldInfos,
                            HRComplexObjContext context) {
        this.rowMeta = rowMeta;
        Map<String, String> aliasEntity = new HashMap<>();
        aliasEntity.put(mainEntityNumber, mainEntityNumber);
        // relEntityMap maps entity number to alias, so it is turned round here; the main entity is
        // reachable under its own number.
        relEntityMap.forEach((number, alias) -> aliasEntity.put(alias, number));
        // Read once, on the thread that builds the function, and baked into every cache key.
        String tenantId = RequestContext.get().getTenantId();
        for (HRComplexObjFieldInfo fieldInfo : userCalcFields) {
            // A negative index means the alias is not a column of the row, and the field gets no
            // entry.
            int index = rowMeta.getFieldIndex(fieldInfo.getAlias(), false);
            String functionType = functionType(fieldInfo.getFullPath());
            for (String refAlias : fieldInfo.getRefFieldAliasSet()) {
                String personEntity = refAlias.endsWith(".id") ? personEntity(aliasEntity, refAlias) : null;
                if (index >= 0 && functionType != null && personEntity != null && rowMeta.getFieldIndex(refAlias, false) >= 0) {
                    // The key is tenant id, function type and person entity number joined with no
                    // separator. It must match the key under which the users were cached, or every
                    // lookup in map finds nothing and the column becomes null.
                    columns.put(index, new String[]{tenantId + functionType + personEntity, refAlias});
                    break;
                }
            }
        }
    }

    /**
     * The first enum constant in declaration order whose type text occurs anywhere in the path is
     * taken, so a type that is contained in another type's text can win over it. A null path gives
     * null.
     */
    private static String functionType(String fullPath) {
        for (ReceiverFunctionEnum function : ReceiverFunctionEnum.values()) {
            if (fullPath != null && fullPath.contains(function.getType())) {
                return function.getType();
            }
        }
        return null;
    }

    /** The entity whose id the alias "<entity alias>.<path>.id" holds: the entity itself or the one its path refers to. */
    private static String personEntity(Map<String, String> aliasEntity, String refAlias) {
        String[] parts = refAlias.split("\\.");
        String entityNumber = aliasEntity.get(parts[0]);
        DynamicObjectType type = entityNumber == null ? null : new MainEntityTypeUtil().getMainEntityType(entityNumber);
        // The last part ("id") is never walked; only the segments between the entity alias and it
        // are.
        for (int i = 1; type != null && i < parts.length - 1; i++) {
            DynamicProperty property = type.getProperty(parts[i]);
            if (property instanceof BasedataProp) {
                entityNumber = ((BasedataProp) property).getBaseEntityId();
                type = new MainEntityTypeUtil().getMainEntityType(entityNumber);
            } else if (property instanceof EntryProp) {
                // An entry has no entity number of its own, so a path that ends on an entry gives
                // null. A base data property inside the entry sets the number again.
                type = ((EntryProp) property).getDynamicCollectionItemPropertyType();
                entityNumber = null;
            } else {
                // Any other property kind, or a name the type does not have, makes the path
                // unusable.
                return null;
            }
        }
        return entityNumber;
    }

    @Override
    public Object[] map(Row row) {
        Object[] values = new Object[rowMeta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        columns.forEach((index, column) -> {
            // The shared user map is looked up on every row, so users cached after this function
            // was built are still found.
            Map<Long, Set<String>> userMap = UserFunctionImpl.getInstance().getEntityUserMap().get(column[0]);
            // Read by alias, not position, because the person id column can be anywhere in the
            // row.
            Long personId = row.getLong(column[1]);
            Set<String> names = userMap == null || personId == null ? null : userMap.get(personId);
            // An empty set joins to "", not null. The order of names is whatever the cached set
            // gives.
            values[index] = names == null ? null : String.join(",", names);
        });
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
