/*
 * Stands in for the HR base layer's HRComplexObjFieldInfo: one selected field of a complex query.
 * fieldType "1": an entity field, fullPath = joined entity alias + "." + field path; "2": a calculated
 * field, fullPath = its expression over field aliases; "4": a plug-in field (see PluginFieldCommonBo);
 * "5": a user-function field, fullPath = the function call, refFieldAliasSet = the fields it reads.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class HRComplexObjFieldInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fullPath;
    private String fieldType;
    private String alias;
    private DataTypeEnum dataType;
    private Set<String> refFieldAliasSet = new LinkedHashSet<>();

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public Set<String> getRefFieldAliasSet() {
        return refFieldAliasSet;
    }

    public void setRefFieldAliasSet(Set<String> refFieldAliasSet) {
        this.refFieldAliasSet = refFieldAliasSet;
    }

    public HRComplexObjFieldInfo() {
    }

    public HRComplexObjFieldInfo(String fullPath, String fieldType, String alias) {
        this.fullPath = fullPath;
        this.fieldType = fieldType;
        this.alias = alias;
    }

    @Override
    public String toString() {
        return alias + "=" + fullPath + "(" + fieldType + ")";
    }
}
