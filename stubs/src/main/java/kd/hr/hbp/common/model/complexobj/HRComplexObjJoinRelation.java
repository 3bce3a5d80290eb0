/*
 * Stands in for the HR base layer's HRComplexObjJoinRelation: an entity joined into a complex query
 * under an alias, how (left or inner join) and on which conditions.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HRComplexObjJoinRelation implements Serializable {
    private static final long serialVersionUID = 1L;
    private String relEntityNumber;
    private String relEntityAlias;
    private String joinType;
    private List<HRComplexObjJoinCondition> conditionList = new ArrayList<>();

    public String getRelEntityNumber() {
        return relEntityNumber;
    }

    public void setRelEntityNumber(String relEntityNumber) {
        this.relEntityNumber = relEntityNumber;
    }

    public String getRelEntityAlias() {
        return relEntityAlias;
    }

    public void setRelEntityAlias(String relEntityAlias) {
        this.relEntityAlias = relEntityAlias;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public List<HRComplexObjJoinCondition> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<HRComplexObjJoinCondition> conditionList) {
        this.conditionList = conditionList;
    }

    @Override
    public String toString() {
        return joinType + " join " + relEntityNumber + " " + relEntityAlias + " on " + conditionList;
    }
}
