/*
 * The multi-language fields of one entity that a warning query reads again in every language: the
 * entity and its key, the aliases under which the query selected the key, the keys found, the field
 * keys with the aliases they were selected under, and the texts read (field key -> key -> texts).
 */
package kd.hr.hrcs.common.model.earlywarn.vo;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ILocaleString;

public class WarnMultiFieldDataVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entityNumber;
    private String pkField;
    private String pkType;
    /**
     * Starts as an empty LinkedHashSet, so addPkAlias works on a newly built object, keeps aliases
     * in the order first added and holds each alias once; after setPkAliasSet(null), addPkAlias
     * throws.
     */
    private Set<String> pkAliasSet = new LinkedHashSet<>();
    /**
     * pkList, mulFields, fieldAliasDbFieldMap and dbDecFieldVal start as null, and this class
     * never fills them; only their setters give them values.
     */
    private Set<Object> pkList;
    private Set<String> mulFields;
    private Map<String, String> fieldAliasDbFieldMap;
    /**
     * Outer key is the field key, inner key the entity key value; each entry holds the texts read
     * for that field of that row.
     */
    private Map<String, Map<Object, ILocaleString>> dbDecFieldVal;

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

    public Set<String> getPkAliasSet() {
        return pkAliasSet;
    }

    public void setPkAliasSet(Set<String> pkAliasSet) {
        this.pkAliasSet = pkAliasSet;
    }

    public Set<Object> getPkList() {
        return pkList;
    }

    public void setPkList(Set<Object> pkList) {
        this.pkList = pkList;
    }

    public Set<String> getMulFields() {
        return mulFields;
    }

    public void setMulFields(Set<String> mulFields) {
        this.mulFields = mulFields;
    }

    public Map<String, String> getFieldAliasDbFieldMap() {
        return fieldAliasDbFieldMap;
    }

    public void setFieldAliasDbFieldMap(Map<String, String> fieldAliasDbFieldMap) {
        this.fieldAliasDbFieldMap = fieldAliasDbFieldMap;
    }

    public Map<String, Map<Object, ILocaleString>> getDbDecFieldVal() {
        return dbDecFieldVal;
    }

    public void setDbDecFieldVal(Map<String, Map<Object, ILocaleString>> dbDecFieldVal) {
        this.dbDecFieldVal = dbDecFieldVal;
    }

    /**
     * Sets only the entity and its key field; pkType and the collections other than pkAliasSet
     * stay unset until their setters run.
     */
    public WarnMultiFieldDataVO(String entityNumber, String pkField) {
        this.entityNumber = entityNumber;
        this.pkField = pkField;
    }

    /**
     * Adding an alias already held changes nothing, so the same key alias can be passed once per
     * selected field.
     */
    public void addPkAlias(String pkAlias) {
        pkAliasSet.add(pkAlias);
    }

    @Override
    public String toString() {
        // Leaves out pkType, the keys found and the texts read, so the printed length does not
        // grow with the number of rows read.
        return "WarnMultiFieldDataVO{entity=" + entityNumber + ", pk=" + pkField + ", pkAliases=" + pkAliasSet + ", fields="
            + fieldAliasDbFieldMap + "}";
    }
}
