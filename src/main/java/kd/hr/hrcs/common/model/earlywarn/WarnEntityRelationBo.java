/*
 * How a warning scene joins one of its entities (hrcs_warnsceneentityrel): the entity joined
 * (joinEntity*), the entity it is joined to (entity*), the join type and the conditions, each a pair
 * of field aliases or a field alias and a value.
 */
package kd.hr.hrcs.common.model.earlywarn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain holder: the setters store what they are given, and nothing here checks that the
 * conditions refer to fields of the two entities it names.
 */
public class WarnEntityRelationBo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The record id is kept as text, not as a number, and is null until set.
     */
    private String id;
    private String entityId;
    private String entityAlias;
    private String entityNumber;
    private String joinEntityId;
    private String joinEntityAlias;
    private String joinEntityNumber;
    /**
     * Kept as text with no default, so it is null until set.
     */
    private String joinType;
    /**
     * Starts as an empty list, so a relation with no conditions has zero of them rather than null.
     * getConditions returns this same list, so adding to the result changes the relation, and
     * setConditions stores the caller's list itself.
     */
    private List<Condition> conditions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getJoinEntityId() {
        return joinEntityId;
    }

    public void setJoinEntityId(String joinEntityId) {
        this.joinEntityId = joinEntityId;
    }

    public String getJoinEntityAlias() {
        return joinEntityAlias;
    }

    public void setJoinEntityAlias(String joinEntityAlias) {
        this.joinEntityAlias = joinEntityAlias;
    }

    public String getJoinEntityNumber() {
        return joinEntityNumber;
    }

    public void setJoinEntityNumber(String joinEntityNumber) {
        this.joinEntityNumber = joinEntityNumber;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    /** One join condition: left field alias, operator, right field alias or value, and the logic joining it to the next. */
    public static class Condition implements Serializable {
        private static final long serialVersionUID = 1L;
        private String leftProp;
        /**
         * The operator is kept as text and is null until set.
         */
        private String compareType;
        private String rightProp;
        /**
         * The right field alias (rightProp) and the right value (rightPropVal) each have their own
         * field, and setting one does not clear the other, so both can be non-null at once;
         * rightPropType is stored beside them as plain text.
         */
        private String rightPropType;
        private String rightPropVal;
        /**
         * Conditions are read in list order, so the logic of one condition links it to the one
         * after it, and reordering the list changes the combined test; the last condition's value
         * has nothing after it to join.
         */
        private String logicType;

        public String getLeftProp() {
            return leftProp;
        }

        public void setLeftProp(String leftProp) {
            this.leftProp = leftProp;
        }

        public String getCompareType() {
            return compareType;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public String getRightProp() {
            return rightProp;
        }

        public void setRightProp(String rightProp) {
            this.rightProp = rightProp;
        }

        public String getRightPropType() {
            return rightPropType;
        }

        public void setRightPropType(String rightPropType) {
            this.rightPropType = rightPropType;
        }

        public String getRightPropVal() {
            return rightPropVal;
        }

        public void setRightPropVal(String rightPropVal) {
            this.rightPropVal = rightPropVal;
        }

        public String getLogicType() {
            return logicType;
        }

        public void setLogicType(String logicType) {
            this.logicType = logicType;
        }
    }
}
