/*
 * Builds the complex query of a warning run from the scene's (or business object's) entities,
 * relations, fields, calculated fields, filters and plug-in fields. The main entity is the one of
 * type "main"; every other entity is joined by the relation that joins it. Entity fields are
 * selected by their alias ("<entity alias>.<path>"), calculated fields by their number, with their
 * expression; one that calls a user function (ReceiverFunctionEnum) is filled after the query.
 */
package kd.hr.hrcs.common.util.earlywarn;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinCondition;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.complexobj.labelandreport.PluginFieldCommonBo;
import kd.hr.hrcs.common.constants.earlywarn.ReceiverFunctionEnum;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

public class WarnComplexObjTransferUtil {

    private static final Log LOGGER = LogFactory.getLog(WarnComplexObjTransferUtil.class);

    public static HRComplexObjContext transferToComplexObjContext(List<WarnJoinEntityBo> joinEntities,
                                                                  List<WarnQueryFieldBo> queryFields,
                                                                  List<WarnEntityRelationBo> entityRelations,
                                                                  List<WarnCalFieldBo> calFields,
                                                                  List<QFilter> qFilters,
                                                                  List<PluginFieldCommonBo> pluginFields) {
        HRComplexObjContext context = new HRComplexObjContext();
        // orElse evaluates joinEntities.get(0) even when a "main" entity is found, so an empty
        // list always ends in an IndexOutOfBoundsException; with several "main" entries the first
        // one wins.
        WarnJoinEntityBo main = joinEntities.stream().filter(entity -> "main".equals(entity.getType())).findFirst()
            .orElse(joinEntities.get(0));
        context.setEntityNumber(main.getEntityNumber());
        for (WarnJoinEntityBo joinEntity : joinEntities) {
            // The comparison is by identity, so only the chosen main object is skipped; an equal
            // but separate entry would still go through the join branch.
            if (joinEntity == main) {
                continue;
            }
            // A join entity with no relation is left out of the join with only a warning; fields
            // and expressions that refer to its alias are still added below.
            WarnEntityRelationBo relation = findRelation(entityRelations, joinEntity);
            if (relation == null) {
                LOGGER.warn("warn_join_entity_without_relation:{}", joinEntity.getEntityAlias());
                continue;
            }
            HRComplexObjJoinRelation joinRelation = new HRComplexObjJoinRelation();
            joinRelation.setRelEntityNumber(joinEntity.getEntityNumber());
            joinRelation.setRelEntityAlias(joinEntity.getEntityAlias());
            joinRelation.setJoinType(relation.getJoinType());
            // Each relation condition becomes one join condition in list order, with its compare
            // type, right-side kind and logic type carried over unchanged.
            for (WarnEntityRelationBo.Condition condition : relation.getConditions()) {
                HRComplexObjJoinCondition joinCondition = new HRComplexObjJoinCondition();
                joinCondition.setLeftField(condition.getLeftProp());
                joinCondition.setCompareType(condition.getCompareType());
                joinCondition.setRightField(condition.getRightProp());
                joinCondition.setRightType(condition.getRightPropType());
                joinCondition.setRightValue(condition.getRightPropVal());
                joinCondition.setLogic(condition.getLogicType());
                joinRelation.getConditionList().add(joinCondition);
            }
            context.getJoinRelationList().add(joinRelation);
        }
        for (WarnQueryFieldBo queryField : queryFields) {
            // Entity fields get field type "1", and the alias serves both as the selected field
            // and as its name in the result.
            HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(queryField.getFieldAlias(), "1", queryField.getFieldAlias());
            fieldInfo.setDataType(DataTypeEnum.of(queryField.getValueType()));
            context.getComplexObjFieldInfoList().add(fieldInfo);
        }
        if (calFields != null) {
            for (WarnCalFieldBo calField : calFields) {
                // An expression that contains the type text of any ReceiverFunctionEnum value gets
                // type "5" instead of "2"; the test is a substring match, so the text may sit
                // anywhere in the expression.
                String fieldType = isUserFunction(calField.getExpr()) ? "5" : "2";
                HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(calField.getExpr(), fieldType, calField.getFieldNumber());
                fieldInfo.setDataType(DataTypeEnum.of(calField.getValueType()));
                // The referenced entity fields go into the reference set so the query also selects
                // the aliases the expression reads.
                fieldInfo.getRefFieldAliasSet().addAll(calField.getRefEntityFields());
                context.getComplexObjFieldInfoList().add(fieldInfo);
            }
        }
        if (pluginFields != null) {
            for (PluginFieldCommonBo pluginField : pluginFields) {
                // Plug-in fields carry their service path with type "4", and the values of their
                // parameter map (field aliases) become references; each one is also added to the
                // plug-in field list.
                HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(pluginField.getServicePath(), "4", pluginField.getFieldAlias());
                fieldInfo.setDataType(pluginField.getDataType());
                if (pluginField.getParamFieldMap() != null) {
                    fieldInfo.getRefFieldAliasSet().addAll(pluginField.getParamFieldMap().values());
                }
                context.getComplexObjFieldInfoList().add(fieldInfo);
                context.getPluginFieldList().add(pluginField);
            }
        }
        // Null filters are dropped, but qFilters and queryFields themselves must be non-null,
        // while calFields and pluginFields may be null.
        for (QFilter qFilter : qFilters) {
            if (qFilter != null) {
                context.getQFilterList().add(qFilter);
            }
        }
        return context;
    }

    private static WarnEntityRelationBo findRelation(List<WarnEntityRelationBo> entityRelations, WarnJoinEntityBo joinEntity) {
        for (WarnEntityRelationBo relation : entityRelations) {
            // The first relation in list order matches when its join entity id equals the entity's
            // non-null id or its join alias equals the entity's alias.
            if (joinEntity.getId() != null && joinEntity.getId().equals(relation.getJoinEntityId())
                || joinEntity.getEntityAlias().equals(relation.getJoinEntityAlias())) {
                return relation;
            }
        }
        return null;
    }

    private static boolean isUserFunction(String expr) {
        // A null expression is never a user function, so it gets the calculated-field type "2".
        if (expr == null) {
            return false;
        }
        for (ReceiverFunctionEnum function : ReceiverFunctionEnum.values()) {
            if (expr.contains(function.getType())) {
                return true;
            }
        }
        return false;
    }
}
