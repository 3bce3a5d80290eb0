/*
 * Builds the filters of a warning query: the scheme's own condition, the data filter a scene or
 * scheme keeps as rule-engine condition JSON, and the filter of an aggregate condition field.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.common.util.earlywarn.WarnFilterUtils;

public class WarnQFilterBuildUtils {

    /**
     * The condition every query of the scheme carries. A scheme adds no condition of its own beyond
     * its data filter, base conditions and aggregate condition, so this is the neutral one the
     * others are joined to.
     */
    public static QFilter getWarnSchemeMustConditionQFilter(DynamicObject schemeDy) {
        return QFilter.of("1=1");
    }

    /**
     * The data filter as one QFilter, or null when it holds no condition. Conditions are joined as
     * the expression string says ("( T01 or T02 ) and T03"), else as the brackets and logicals of the
     * express list, else all with and.
     */
    public static QFilter getWarnDataFilterQFilters(String dataFilter, List<WarnJoinEntityBo> joinEntities,
                                                    List<WarnQueryFieldBo> queryFields) {
        if (HRStringUtils.isEmpty(dataFilter)) {
            return null;
        }
        RuleConditionInfo rule = SerializationUtils.fromJsonString(dataFilter, RuleConditionInfo.class);
        if (rule == null || rule.getConditionList() == null || rule.getConditionList().isEmpty()) {
            return null;
        }
        Map<String, ConditionInfo> conditions = new HashMap<>();
        for (ConditionInfo condition : rule.getConditionList()) {
            conditions.put(condition.getName(), condition);
        }
        List<String> tokens = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(rule.getConditionExpressStr())) {
            for (String token : rule.getConditionExpressStr().replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
                tokens.add(token);
            }
        } else if (rule.getConditionExpressList() != null && !rule.getConditionExpressList().isEmpty()) {
            List<ConditionExpressInfo> expressList = rule.getConditionExpressList();
            for (int i = 0; i < expressList.size(); i++) {
                ConditionExpressInfo express = expressList.get(i);
                addBrackets(tokens, express.getLeftBracket());
                tokens.add(express.getName());
                addBrackets(tokens, express.getRightBracket());
                if (i < expressList.size() - 1) {
                    tokens.add(HRStringUtils.isEmpty(express.getLogical()) ? "and" : express.getLogical().trim());
                }
            }
        } else {
            for (ConditionInfo condition : rule.getConditionList()) {
                if (!tokens.isEmpty()) {
                    tokens.add("and");
                }
                tokens.add(condition.getName());
            }
        }
        int[] pos = {0};
        QFilter filter = parseOr(tokens, pos, conditions, queryFields);
        if (pos[0] != tokens.size()) {
            throw new KDBizException("Bad data filter expression: " + String.join(" ", tokens));
        }
        return filter;
    }

    private static void addBrackets(List<String> tokens, String brackets) {
        if (brackets != null) {
            for (char c : brackets.toCharArray()) {
                if (c == '(' || c == ')') {
                    tokens.add(String.valueOf(c));
                }
            }
        }
    }

    private static QFilter parseOr(List<String> tokens, int[] pos, Map<String, ConditionInfo> conditions,
                                   List<WarnQueryFieldBo> queryFields) {
        QFilter filter = parseAnd(tokens, pos, conditions, queryFields);
        while (pos[0] < tokens.size() && "or".equalsIgnoreCase(tokens.get(pos[0]))) {
            pos[0]++;
            filter = QFilter.of("1=0").or(filter).or(parseAnd(tokens, pos, conditions, queryFields));
        }
        return filter;
    }

    private static QFilter parseAnd(List<String> tokens, int[] pos, Map<String, ConditionInfo> conditions,
                                    List<WarnQueryFieldBo> queryFields) {
        QFilter filter = parsePrimary(tokens, pos, conditions, queryFields);
        while (pos[0] < tokens.size() && "and".equalsIgnoreCase(tokens.get(pos[0]))) {
            pos[0]++;
            filter = QFilter.of("1=1").and(filter).and(parsePrimary(tokens, pos, conditions, queryFields));
        }
        return filter;
    }

    private static QFilter parsePrimary(List<String> tokens, int[] pos, Map<String, ConditionInfo> conditions,
                                        List<WarnQueryFieldBo> queryFields) {
        if (pos[0] >= tokens.size()) {
            throw new KDBizException("Bad data filter expression: " + String.join(" ", tokens));
        }
        String token = tokens.get(pos[0]++);
        if ("(".equals(token)) {
            QFilter filter = parseOr(tokens, pos, conditions, queryFields);
            if (pos[0] >= tokens.size() || !")".equals(tokens.get(pos[0]++))) {
                throw new KDBizException("Bad data filter expression: " + String.join(" ", tokens));
            }
            return filter;
        }
        ConditionInfo condition = conditions.get(token);
        if (condition == null) {
            throw new KDBizException("Data filter names no condition " + token);
        }
        return WarnFilterUtils.toQFilter(condition.getParam(), condition.getOperators(), condition.getValue(), queryFields);
    }

    /** The aggregate condition field's expression (a condition over field aliases) as a filter. */
    public static QFilter getWarnAdConditionQFilter(WarnCalFieldBo adCalField) {
        if (adCalField == null || HRStringUtils.isEmpty(adCalField.getExpr())) {
            return QFilter.of("1=1");
        }
        return QFilter.of(adCalField.getExpr());
    }
}
