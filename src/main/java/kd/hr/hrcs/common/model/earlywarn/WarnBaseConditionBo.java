/*
 * One base condition of a scheme (the scheme's basecondition JSON): the field it tests (query field
 * alias), the operator (a FilterOperatorEnum value) and the selected value (several values comma
 * separated).
 */
package kd.hr.hrcs.common.model.earlywarn;

import java.io.Serializable;

public class WarnBaseConditionBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldAlias;
    private String operator;
    private String selectValue;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }
}
