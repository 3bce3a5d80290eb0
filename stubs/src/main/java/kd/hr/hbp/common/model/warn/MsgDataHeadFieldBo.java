/*
 * Stands in for the HR base layer's MsgDataHeadFieldBo: one column of a stored warning message's
 * table - its title, field number (alias), value type and display format.
 */
package kd.hr.hbp.common.model.warn;

import java.io.Serializable;

public class MsgDataHeadFieldBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldName;
    private String fieldNumber;
    private String valueType;
    private String controlType;
    private String format;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
