/*
 * One cell of a warning message's table: its column title, the field it shows ("#alias", or a
 * system label), its language, the text shown and the raw value it was made from.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

import java.io.Serializable;

public class MessageTableConfigBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String lineTitle;
    private String fieldName;
    private String localId;
    private String fieldValue;
    private Object originalValue;

    public String getLineTitle() {
        return lineTitle;
    }

    public void setLineTitle(String lineTitle) {
        this.lineTitle = lineTitle;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(Object originalValue) {
        this.originalValue = originalValue;
    }
}
