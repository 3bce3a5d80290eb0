/* Stands in for the HR base layer's FilterOperatorEnum: the operators of a filter condition, by the text a condition stores, and whether they take a value. */
package kd.hr.hbp.common.enums;

public enum FilterOperatorEnum {
    EQUAL("=", true), NOT_EQUAL("!=", true), GREATER(">", true), GREATER_EQUAL(">=", true), LESS("<", true),
    LESS_EQUAL("<=", true), IN("in", true), NOT_IN("not in", true), LIKE("like", true), NOT_LIKE("not like", true),
    IS_NULL("is null", false), IS_NOT_NULL("is not null", false);

    private final String value;
    private final boolean needValue;

    FilterOperatorEnum(String value, boolean needValue) {
        this.value = value;
        this.needValue = needValue;
    }

    public String getValue() {
        return value;
    }

    public boolean isNeedValue() {
        return needValue;
    }
}
