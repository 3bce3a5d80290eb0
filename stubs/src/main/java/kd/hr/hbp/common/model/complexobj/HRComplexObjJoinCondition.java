/*
 * Stands in for the HR base layer's join condition of a complex query: left field path, operator,
 * and a right field path (rightType "field") or a value, joined to the next condition by and/or.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;

public class HRComplexObjJoinCondition implements Serializable {
    private static final long serialVersionUID = 1L;
    private String leftField;
    private String compareType;
    private String rightField;
    private String rightType;
    private String rightValue;
    private String logic;

    public String getLeftField() {
        return leftField;
    }

    public void setLeftField(String leftField) {
        this.leftField = leftField;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getRightField() {
        return rightField;
    }

    public void setRightField(String rightField) {
        this.rightField = rightField;
    }

    public String getRightType() {
        return rightType;
    }

    public void setRightType(String rightType) {
        this.rightType = rightType;
    }

    public String getRightValue() {
        return rightValue;
    }

    public void setRightValue(String rightValue) {
        this.rightValue = rightValue;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
