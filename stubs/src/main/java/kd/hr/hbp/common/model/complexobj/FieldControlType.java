/* Stands in for the HR base layer's FieldControlType: the kind of form control that shows a field. */
package kd.hr.hbp.common.model.complexobj;

public enum FieldControlType {
    TEXT("text"), MULTILANG_TEXT("multilangtext"), INTEGER("integer"), DECIMAL("decimal"), CHECKBOX("checkbox"),
    COMBO("combo"), BASEDATA("basedata"), DATE("date"), DATE_TIME("datetime"), TIME("time");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
