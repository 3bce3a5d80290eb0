/*
 * A multi-language field of a warning query: its alias, the entity it belongs to with that
 * entity's key (field, type and the alias under which the query selects it), and the field's key in
 * its entity (entryField when it lies in an entry).
 */
package kd.hr.hrcs.common.model.earlywarn.vo;

import java.io.Serializable;

public class WarnMultiFieldConfVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldAlias;
    private String entityNumber;
    private String pkField;
    private String pkType;
    private String fieldKey;
    private String fieldIdAlias;
    private boolean entryField;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getPkField() {
        return pkField;
    }

    public void setPkField(String pkField) {
        this.pkField = pkField;
    }

    public String getPkType() {
        return pkType;
    }

    public void setPkType(String pkType) {
        this.pkType = pkType;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldIdAlias() {
        return fieldIdAlias;
    }

    public void setFieldIdAlias(String fieldIdAlias) {
        this.fieldIdAlias = fieldIdAlias;
    }

    public boolean isEntryField() {
        return entryField;
    }

    public void setEntryField(boolean entryField) {
        this.entryField = entryField;
    }
}
