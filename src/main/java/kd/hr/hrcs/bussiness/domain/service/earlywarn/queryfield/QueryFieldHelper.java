/*
 * Builds early-warning query field lists from a scene's entity field tree. The tree is flattened
 * depth-first, keeping only nodes marked as fields, and the result is converted into
 * WarnQueryFieldBo objects. Field aliases can also be mapped to path-style names built by joining
 * the original names of their ancestors. Missing control types are filled by serializing the
 * fields to JSON, letting AnalyseObjectUtil set control types on a parallel QueryFieldCommonBo
 * list, and copying those types back by alias. All methods are static and keep no state; callers
 * own the maps and lists they pass in.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.CalFieldHelper;
import kd.hr.hrcs.common.constants.earlywarn.WarnQueryFieldConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.common.util.earlywarn.ComplexFieldConvertUtil;

@ExcludeFromJacocoGeneratedReport
public class QueryFieldHelper implements WarnQueryFieldConstants {

    /**
     * 获取全部预警查询字段
     *
     * @return 查询字段对象集合
     */
    public static List<WarnQueryFieldBo> getAllWarnQueryFields(DynamicObject sceneDy) {
        //根据场景获取所有实体字段（树形列表）
        List<FieldTreeNode> fieldTreeNodeList = CalFieldHelper.getAllEntityFieldsByTree(sceneDy);
        // 过滤出字段记录并转查询字段对象
        return getAllWarnQueryFields(fieldTreeNodeList);
    }

    /**
     * 获取全部预警查询字段
     *
     * @param fieldTreeNodeList 所有实体字段（树形列表）
     * @return 查询字段对象集合
     */
    public static List<WarnQueryFieldBo> getAllWarnQueryFields(List<FieldTreeNode> fieldTreeNodeList) {
        //递归获取树形结构中的字段元数据
        List<FieldTreeNode> recursiveFieldNodeList = getFieldTreeNodesRecursive(fieldTreeNodeList);
        // 元数据转查询字段对象
        return ComplexFieldConvertUtil.convertFieldTreeToFieldBO(recursiveFieldNodeList);
    }

    /**
     * 初始化字段别名与name的key、value
     *
     * @param idNameMap         字段别名、name
     * @param fieldTreeNodeList 字段树
     * @param parentName        上级名称
     * @param nameSplit         名称分隔符
     * @param containEntityPrefix 是否包含实体前缀
     */

    public static void initTreeNodeKeyNameMap(Map<String, String> idNameMap, List<FieldTreeNode> fieldTreeNodeList, String parentName, String nameSplit, boolean containEntityPrefix) {
        // A null list ends the recursion quietly; null children are skipped the same way further
        // down.
        if (fieldTreeNodeList == null) {
            return;
        }
        for (FieldTreeNode fieldTreeNode : fieldTreeNodeList) {
            String originalName = fieldTreeNode.getOriginalName();
            String fieldName;
            if (HRStringUtils.isEmpty(parentName)) {
                fieldName = originalName;
            } else {
                // Example: parentName "emp", nameSplit "_" and originalName "name" give
                // "emp_name"; one level deeper this becomes "emp_name_x".
                fieldName = parentName + nameSplit + originalName;
            }
            // Only field nodes go into the map, keyed by alias, and a repeated alias keeps the
            // last name written. Non-field nodes only contribute a prefix for their children. When
            // containEntityPrefix is false that prefix is cleared, so entity "emp" with child field
            // "name" maps to "name" instead of "emp_name".
            if (fieldTreeNode.getField()) {
                String fieldAlias = fieldTreeNode.getFieldAlias();
                idNameMap.put(fieldAlias, fieldName);
            } else if(!containEntityPrefix) {
                fieldName = "";
            }
            List<FieldTreeNode> childrenNodeList = fieldTreeNode.getChildren();
            if (childrenNodeList == null) {
                continue;
            }
            initTreeNodeKeyNameMap(idNameMap, childrenNodeList, fieldName, nameSplit,containEntityPrefix);
        }
    }

    /**
     * 初始化字段别名与name的key、value
     *
     * @param idNameMap         idNameMap
     * @param fieldTreeNodeList fieldTreeNodeList
     * @param parentName        parentName
     */

    public static void initTreeNodeKeyNameMap(Map<String, String> idNameMap, List<FieldTreeNode> fieldTreeNodeList, String parentName) {
        // Defaults to "_" as the separator and keeps entity prefixes.
        initTreeNodeKeyNameMap(idNameMap,fieldTreeNodeList,parentName,"_",true);
    }

    /**
     * 自动设置字段控件类型
     *
     * @param queryFields 查询字段对象
     * @return 查询字段对象集合
     */
    public static List<WarnQueryFieldBo> setFieldControlType(List<WarnQueryFieldBo> queryFields) {
        // Serializes to JSON so that both bean types can be parsed from the same text in the
        // overload below.
        String queryFieldsStr = SerializationUtils.toJsonString(queryFields);
        return setFieldControlType(queryFieldsStr);
    }

    /**
     * 自动设置字段控件类型
     *
     * @param queryFieldsStr 查询字段对象json_str
     * @return 查询字段对象集合
     */
    public static List<WarnQueryFieldBo> setFieldControlType(String queryFieldsStr) {
        // 转典型返回参数数据结构集合
        List<QueryFieldCommonBo> queryFieldCommonBoList = JSON.parseArray(queryFieldsStr, QueryFieldCommonBo.class);
        //设置字段类型
        AnalyseObjectUtil.setFieldControlType(queryFieldCommonBoList);
        // 将查询字段json转换为预警查询字段对象
        List<WarnQueryFieldBo> warnQueryFieldBoList = JSON.parseArray(queryFieldsStr, WarnQueryFieldBo.class);
        // The two lists are parsed independently from one JSON string, and AnalyseObjectUtil only
        // sets control types on the common list, so they must be copied across here.
        for (WarnQueryFieldBo warnQueryFieldBo : warnQueryFieldBoList) {
            // An existing control type is kept; only blank ones are filled.
            if (HRStringUtils.isNotEmpty(warnQueryFieldBo.getControlType())){
                continue;
            }
            // Matches by field alias with a linear search per field. If no alias matches, the
            // control type stays blank.
            queryFieldCommonBoList.stream()
                    .filter(field -> HRStringUtils.equals(field.getFieldAlias(), warnQueryFieldBo.getFieldAlias()))
                    .findAny()
                    .ifPresent(field -> warnQueryFieldBo.setControlType(field.getControlType()));
        }
        return warnQueryFieldBoList;
    }

    /**
     * 递归获取树形结构中的字段元数据;元数据记录包含了模型对象信息。
     *
     * @param fieldTreeNodes 模型对象字段元数据树
     * @return 字段元数据
     */
    public static List<FieldTreeNode> getFieldTreeNodesRecursive(List<FieldTreeNode> fieldTreeNodes) {
        // Always returns a new mutable list, which is empty for null input.
        List<FieldTreeNode> recursiveFieldNodeList = Lists.newArrayListWithCapacity(10);
        if (fieldTreeNodes == null) {
            return recursiveFieldNodeList;
        }
        fieldTreeNodes.forEach(field -> addFieldTreeNode(field, recursiveFieldNodeList));
        return recursiveFieldNodeList;
    }

    /**
     * 递归加入全部字段元数据
     *
     * @param node                 模型对象字段元数据树
     * @param allFieldTreeNodes 需组装的字段元数据
     */
    private static void addFieldTreeNode(FieldTreeNode node, List<FieldTreeNode> allFieldTreeNodes) {
        // Pre-order walk: a parent field is added before its descendants. A node that is a field
        // and also has children is added, and its children are still visited.
        if (node.getField()) {
            allFieldTreeNodes.add(node);
        }
        if (node.getChildren() != null) {
            for (FieldTreeNode child : node.getChildren()) {
                addFieldTreeNode(child, allFieldTreeNodes);
            }
        }
    }
}
