/*
 * Stands in for the HR base layer's kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil:
 * control types of query fields and locale texts.
 */
package kd.hr.hbp.business.service.labelandreport;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.stub.Metadata;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;

public final class AnalyseObjectUtil {
    private AnalyseObjectUtil() {
    }

    /**
     * Fills each field's empty control type: from the kind of the property its path names in the
     * entity metadata; failing that, base data when it has a base data number, else from its value
     * type.
     */
    public static void setFieldControlType(List<? extends QueryFieldCommonBo> fields) {
        if (fields == null) {
            return;
        }
        for (QueryFieldCommonBo field : fields) {
            if (HRStringUtils.isNotEmpty(field.getControlType())) {
                continue;
            }
            DynamicProperty property = findProperty(field.getEntityNumber(), field.getFieldPath());
            if (property != null) {
                field.setControlType(controlType(property.getKind()));
            } else if (HRStringUtils.isNotEmpty(field.getBaseDataNum())) {
                field.setControlType(FieldControlType.BASEDATA.getValue());
            } else {
                field.setControlType(controlTypeOfValueType(field.getValueType()));
            }
        }
    }

    /** A LocaleString with the same language texts (null for null). */
    public static LocaleString getLocaleString(OrmLocaleValue value) {
        if (value == null) {
            return null;
        }
        LocaleString result = new LocaleString();
        result.putAll(value);
        return result;
    }

    /** The value type (DataTypeEnum key) of a property kind; null for references and entries. */
    static String valueType(String kind) {
        switch (kind) {
            case "text":
            case "longtext":
            case "combo":
            case "multilang":
                return DataTypeEnum.STRING.getDataTypeKey();
            case "int":
                return DataTypeEnum.INTEGER.getDataTypeKey();
            case "long":
                return DataTypeEnum.LONG.getDataTypeKey();
            case "decimal":
                return DataTypeEnum.BIGDECIMAL.getDataTypeKey();
            case "boolean":
                return DataTypeEnum.BOOLEAN.getDataTypeKey();
            case "date":
            case "datetime":
                return DataTypeEnum.DATETIME.getDataTypeKey();
            default:
                return null;
        }
    }

    /** The control type (FieldControlType value) of a property kind. */
    static String controlType(String kind) {
        switch (kind) {
            case "multilang":
                return FieldControlType.MULTILANG_TEXT.getValue();
            case "decimal":
                return FieldControlType.DECIMAL.getValue();
            case "date":
                return FieldControlType.DATE.getValue();
            case "datetime":
                return FieldControlType.DATE_TIME.getValue();
            case "boolean":
                return FieldControlType.CHECKBOX.getValue();
            case "combo":
                return FieldControlType.COMBO.getValue();
            case "int":
                return FieldControlType.INTEGER.getValue();
            case "ref":
                return FieldControlType.BASEDATA.getValue();
            default:
                return FieldControlType.TEXT.getValue();
        }
    }

    private static String controlTypeOfValueType(String valueType) {
        DataTypeEnum type = DataTypeEnum.of(valueType);
        if (type == null) {
            return FieldControlType.TEXT.getValue();
        }
        switch (type) {
            case INTEGER:
                return FieldControlType.INTEGER.getValue();
            case BIGDECIMAL:
                return FieldControlType.DECIMAL.getValue();
            case BOOLEAN:
                return FieldControlType.CHECKBOX.getValue();
            case DATE:
                return FieldControlType.DATE.getValue();
            case DATETIME:
                return FieldControlType.DATE_TIME.getValue();
            default:
                return FieldControlType.TEXT.getValue();
        }
    }

    /** The property a path "entityNumber.a.b" names, through entries and references; null if none. */
    private static DynamicProperty findProperty(String entityNumber, String fieldPath) {
        if (HRStringUtils.isEmpty(entityNumber) || fieldPath == null || !fieldPath.startsWith(entityNumber + ".")) {
            return null;
        }
        DynamicObjectType type = Metadata.find(entityNumber);
        DynamicProperty property = null;
        for (String segment : fieldPath.substring(entityNumber.length() + 1).split("\\.")) {
            if (property instanceof EntryProp) {
                type = ((EntryProp) property).getDynamicCollectionItemPropertyType();
            } else if (property instanceof BasedataProp) {
                type = Metadata.find(((BasedataProp) property).getBaseEntityId());
            } else if (property != null) {
                return null;
            }
            property = type == null ? null : type.getProperty(segment);
            if (property == null) {
                return null;
            }
        }
        return property;
    }
}
