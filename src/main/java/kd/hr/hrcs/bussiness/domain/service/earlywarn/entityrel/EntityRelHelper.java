/*
 * Turns the entity-relation rows of a warning scene (hrcs_warnsceneentityrel) into relation objects:
 * the entity a row joins, the entity it is joined to, the join type and the conditions in order.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.entityrel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;

public class EntityRelHelper {

    /**
     * Makes one relation per input row, in input order. The list must not be null, and an empty
     * list gives an empty result.
     */
    public static List<WarnEntityRelationBo> assembleEntityRelations(List<DynamicObject> entityRelList) {
        List<WarnEntityRelationBo> relations = new ArrayList<>(entityRelList.size());
        for (DynamicObject relDy : entityRelList) {
            WarnEntityRelationBo relation = new WarnEntityRelationBo();
            // The id and join type are copied as text without checks.
            relation.setId(relDy.getString("id"));
            relation.setJoinType(relDy.getString("jointype"));
            // When entityid is empty, the three entity fields of the relation are left unset
            // rather than failing; joinentityid below is handled the same way.
            DynamicObject entity = relDy.getDynamicObject("entityid");
            if (entity != null) {
                relation.setEntityId(entity.getString("id"));
                relation.setEntityAlias(entity.getString("entityalias"));
                relation.setEntityNumber(entity.getString("entitynumber"));
            }
            DynamicObject joinEntity = relDy.getDynamicObject("joinentityid");
            if (joinEntity != null) {
                relation.setJoinEntityId(joinEntity.getString("id"));
                relation.setJoinEntityAlias(joinEntity.getString("entityalias"));
                relation.setJoinEntityNumber(joinEntity.getString("entitynumber"));
            }
            // Conditions are added in entry order. This relies on getConditions returning a
            // non-null list that can be changed.
            for (DynamicObject conDy : relDy.getDynamicObjectCollection("conditionentry")) {
                WarnEntityRelationBo.Condition condition = new WarnEntityRelationBo.Condition();
                condition.setLeftProp(conDy.getString("leftprop"));
                condition.setCompareType(conDy.getString("comparetype"));
                condition.setRightProp(conDy.getString("rightprop"));
                // The right side of a condition is carried as three strings: property, property
                // type and value. Nothing here decides which of them is used.
                condition.setRightPropType(conDy.getString("rightproptype"));
                condition.setRightPropVal(conDy.getString("rightpropval"));
                // Each condition keeps its own logic type, copied as it stands.
                condition.setLogicType(conDy.getString("logictype"));
                relation.getConditions().add(condition);
            }
            relations.add(relation);
        }
        return relations;
    }
}
