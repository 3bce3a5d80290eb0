/* Turns field nodes of an entity field tree into the query fields of a warning scene. */
package kd.hr.hrcs.common.util.earlywarn;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

public class ComplexFieldConvertUtil {

    /** One query field per node, in order; the field number is the field alias. The list is a new one. */
    public static List<WarnQueryFieldBo> convertFieldTreeToFieldBO(List<FieldTreeNode> fieldNodes) {
        List<WarnQueryFieldBo> queryFields = new ArrayList<>(fieldNodes == null ? 0 : fieldNodes.size());
        if (fieldNodes == null) {
            return queryFields;
        }
        for (FieldTreeNode node : fieldNodes) {
            WarnQueryFieldBo queryField = new WarnQueryFieldBo();
            queryField.setEntityName(node.getEntityName());
            queryField.setEntityNumber(node.getEntityNumber());
            queryField.setFieldName(node.getName());
            queryField.setFieldNumber(node.getFieldAlias());
            queryField.setFieldAlias(node.getFieldAlias());
            queryField.setFieldPath(node.getFieldPath());
            queryField.setValueType(node.getValueType());
            queryField.setComplexType(node.getComplexType());
            queryField.setControlType(node.getControlType());
            queryField.setBaseDataNum(node.getBaseDataNum());
            queryField.setBaseDataIdType(node.getBaseDataIdType());
            queryField.setEnumEntityNum(node.getEnumEntityNum());
            queryFields.add(queryField);
        }
        return queryFields;
    }
}
