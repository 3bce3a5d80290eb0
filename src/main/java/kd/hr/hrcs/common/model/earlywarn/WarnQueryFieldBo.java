/*
 * A field that a warning scene or business object offers for queries, messages and conditions.
 * Beside the common query-field data it keeps the field's number and whether it lies in a virtual
 * entity.
 */
package kd.hr.hrcs.common.model.earlywarn;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

public class WarnQueryFieldBo extends QueryFieldCommonBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldNumber;
    private boolean virtualEntityField;

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public boolean isVirtualEntityField() {
        return virtualEntityField;
    }

    public void setVirtualEntityField(boolean virtualEntityField) {
        this.virtualEntityField = virtualEntityField;
    }
}
