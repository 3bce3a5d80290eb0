/*
 * Static helpers for early-warning schemes. They load, sort and delete message-configuration and
 * message-table rows tied to a scheme through sourceid. They also collect field aliases that
 * message text references as "[#alias]" tokens, and flatten entity field trees into
 * WarnQueryFieldBo lists. getMsgConfigRefFieldAlias runs each message text through
 * getTextRefQueryField, and removeFieldAliasMultiLocalSuffix can then cut a "|" suffix from the
 * collected aliases. Both tree walks are depth-first, so a field node always comes before the
 * fields beneath it.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.constants.earlywarn.WarnSchemeBaseConditionConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarnSchemeFieldConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

/**
 * 方案域基础服务类
 * desc: 预警方案基础服务类
 *
 */
public class WarnSchemeService implements WarnSchemeFieldConstants, WarnSchemeBaseConditionConstants {

    /**
     * Shared helpers for the message-config and message-table entities; rows of both are linked to
     * a scheme through sourceid.
     */
    private static final HRBaseServiceHelper MSG_CONF_HELPER = new HRBaseServiceHelper("hrcs_warnmsgconf");
    private static final HRBaseServiceHelper MSG_TABLE_HELPER = new HRBaseServiceHelper("hrcs_warnmsgtable");

    /**
     * 功能描述: 根据预警计划ID获取消息配置单据行
     *
     */
    @ExcludeFromJacocoGeneratedReport
    public static DynamicObject[] getSchemeMsgConfDys(Object[] schemeIds) {
        // The "in" condition matches rows belonging to any of the given scheme ids, so several
        // schemes are served by one load.
        return MSG_CONF_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("sourceid", "in", schemeIds)});
    }

    /**
     * 功能描述：根据预警计划ID获取消息配置表格单据行
     *
     */
    public static List<DynamicObject> getSchemeMsgTableDyList(Object schemeId) {
        DynamicObject[] msgTableDys = MSG_TABLE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("sourceid", "=", schemeId)});
        // A null load result becomes an immutable empty list, so callers must not add to what they
        // get back.
        if (msgTableDys == null) {
            return Collections.emptyList();
        }
        // Rows are ordered by ascending fieldseq; for example, rows with fieldseq 3, 1, 2 come
        // back as 1, 2, 3.
        return Arrays.stream(msgTableDys).sorted(Comparator.comparingInt(x -> x.getInt("fieldseq"))).collect(Collectors.toList());
    }

    /**
     * 功能描述：删除指定方案ID，非保留消息渠道的消息配置数据
     *
     */
    public static void deleteMsgConfAndTableByChannel(Object schemeId, String retainChannel) {
        // Both conditions apply together: only this scheme's rows whose channel differs from
        // retainChannel are matched. The same filter array is used on both entities, so the config
        // rows and table rows of a dropped channel are removed together.
        QFilter[] deleteQFilter = {new QFilter("sourceid", "=", schemeId), new QFilter("channel", "!=", retainChannel)};
        MSG_CONF_HELPER.deleteByFilter(deleteQFilter);
        MSG_TABLE_HELPER.deleteByFilter(deleteQFilter);
    }

    /**
     * 功能描述：获取消息配置中引用到的项目字段别名集合
     *
     */
    @ExcludeFromJacocoGeneratedReport
    public static Set<String> getMsgConfigRefFieldAlias(DynamicObject msgConfDy) {
        Set<String> refFieldAliasSet = Sets.newHashSetWithExpectedSize(16);
        // A null config gives an empty mutable set, not null.
        if (msgConfDy == null) {
            return refFieldAliasSet;
        }
        // Aliases from title, main text and conclusion are merged into one set, so an alias used
        // in several texts appears once.
        refFieldAliasSet.addAll(getTextRefQueryField(msgConfDy.getString("msgtitle")));
        refFieldAliasSet.addAll(getTextRefQueryField(msgConfDy.getString("msgmain")));
        refFieldAliasSet.addAll(getTextRefQueryField(msgConfDy.getString("msgconclusion")));
        return refFieldAliasSet;
    }

    /**
     * 功能描述：去除字段别名本地化后缀
     *
     */
    public static Set<String> removeFieldAliasMultiLocalSuffix(Set<String> fieldAliasSet) {
        // Null input returns null, unlike the other helpers here, which return empty collections.
        if (fieldAliasSet == null) {
            return null;
        }
        Set<String> newFieldAliasSet = Sets.newHashSetWithExpectedSize(16);
        for (String fieldAlias : fieldAliasSet) {
            String fieldAliasTmp = fieldAlias;
            // Only the text before the first '|' is kept, so "a|b" becomes "a". Entries without
            // '|', and null entries, are added unchanged. Because two entries can reduce to the
            // same prefix, the result can be smaller than the input.
            if (fieldAlias != null && fieldAlias.contains("|")) {
                fieldAliasTmp = fieldAlias.substring(0, fieldAlias.indexOf("|"));
            }
            newFieldAliasSet.add(fieldAliasTmp);
        }
        return newFieldAliasSet;
    }

    /**
     * 功能描述：获取计划中指定的本地化字段的本地化ID
     *
     */
    public static List<String> getSchemeSelLangKeys(String localeIdStr) {
        List<String> selLangKeys = new ArrayList<>(10);
        if (HRStringUtils.isEmpty(localeIdStr)) {
            return selLangKeys;
        }
        // The string is split on commas and empty pieces are dropped, so "1,,2," gives [1, 2].
        // Order is kept and duplicates stay.
        String[] localeIdSplit = localeIdStr.split(",");
        for (String localeId : localeIdSplit) {
            if (HRStringUtils.isEmpty(localeId)) {
                continue;
            }
            selLangKeys.add(localeId);
        }
        return selLangKeys;
    }

    /**
     * 查询消息表格设置单据层信息
     *
     */
    public static DynamicObject[] queryMsgTableCollection(Long sourceId, String sourceType) {
        return queryMsgTableCollection(sourceId, sourceType, null);
    }

    /**
     * 查询消息表格设置单据层信息
     *
     */
    public static DynamicObject[] queryMsgTableCollection(Long sourceId, String sourceType, String channel) {
        // sourceid and sourcetype always filter; channel filters only when it is non-empty, so the
        // two-argument overload returns rows for every channel.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("sourceid", "=", sourceId));
        qFilters.add(new QFilter("sourcetype", "=", sourceType));
        if (HRStringUtils.isNotEmpty(channel)) {
            qFilters.add(new QFilter("channel", "=", channel));
        }
        // Only the listed columns are read, and rows are ordered by fieldseq ascending.
        return new HRBaseServiceHelper("hrcs_warnmsgtable")
                .query(
                    "channel,localeid,titleline,dataline,seqrule",
                    qFilters.toArray(new QFilter[0]),
                    "fieldseq ASC");
    }

    /**
     * Builds the entity's field tree through FieldDefineService with HR person query fields shown,
     * then flattens it to field nodes. Each node is mapped to a WarnQueryFieldBo marked as
     * non-virtual. Unlike transFieldTreeNodeToQueryField, this method sets neither fieldNumber nor
     * baseDataIdType.
     */
    public static List<WarnQueryFieldBo> getQueryFieldByEntity(String entityNumber){
        //获取实体下的所有字段
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        FieldDefineService service = new FieldDefineService();
        service.setShowHRPersonQuery(true);
        // The root of the tree takes the entity's metadata alias.
        FieldTreeNode entityFieldNode = service.getEntityFiledBo(entityNumber, mainEntityType.getAlias(), true, null);
        List<FieldTreeNode> allFieldTreeNodes = Lists.newArrayListWithCapacity(10);
        addFieldTreeNode(entityFieldNode,allFieldTreeNodes);
        List<WarnQueryFieldBo> queryFields = Lists.newArrayListWithExpectedSize(16);
        for (FieldTreeNode node : allFieldTreeNodes) {
                    WarnQueryFieldBo queryFieldCommonBo = new WarnQueryFieldBo();
                    queryFieldCommonBo.setEntityName(node.getEntityName());
                    queryFieldCommonBo.setEntityNumber(node.getEntityNumber());
                    queryFieldCommonBo.setFieldName(node.getName());
                    queryFieldCommonBo.setFieldAlias(node.getFieldAlias());
                    queryFieldCommonBo.setFieldPath(node.getFieldPath());
                    queryFieldCommonBo.setValueType(node.getValueType());
                    queryFieldCommonBo.setComplexType(node.getComplexType());
                    queryFieldCommonBo.setControlType(node.getControlType());
                    queryFieldCommonBo.setVirtualEntityField(false);
                    queryFieldCommonBo.setBaseDataNum(node.getBaseDataNum());
            queryFields.add(queryFieldCommonBo);
        }
        return queryFields;
    }

    /**
     * Pre-order walk: a field node is added before its children. Non-field nodes are not added,
     * but their children are still visited. A null children list ends that branch.
     */
    private static void addFieldTreeNode(FieldTreeNode node, List<FieldTreeNode> allFieldTreeNodes){
        if(node.getField()){
            allFieldTreeNodes.add(node);
        }
        if(node.getChildren()!=null){
            for(FieldTreeNode child : node.getChildren()){
                addFieldTreeNode(child,allFieldTreeNodes);
            }
        }
    }

    /**
     * 功能描述：获取文本中引用的项目字段别名集合
     *
     */
    @ExcludeFromJacocoGeneratedReport
    private static Set<String> getTextRefQueryField(String text) {
        // Collects names written as "[#name]". A '[' opens a candidate and clears the buffer. A
        // '#' counts only directly after '['. Any other character there cancels the candidate, and
        // a ']' closes it. For example, "Hi [#a] [b] [#c" gives {a}: "[b]" lacks '#', and "[#c"
        // never closes. A later '[' restarts the scan, so "[#x[#y]" gives {y}, and "[#]" adds an
        // empty string.
        Set<String> refQueryFields = Sets.newHashSetWithExpectedSize(0);
        if (HRStringUtils.isEmpty(text)) {
            return refQueryFields;
        }
        StringBuilder fieldBuilder = new StringBuilder();
        boolean findLeftBracket = false;
        boolean findAllLeftKey = false;
        char charValue;
        int leftBracketIndex = 0;
        for (int index = 0; index < text.length(); index++) {
            charValue = text.charAt(index);
            if (charValue == '[') {
                findLeftBracket = true;
                leftBracketIndex = index;
                findAllLeftKey = false;
                fieldBuilder = new StringBuilder();
            } else if (charValue == '#' && findLeftBracket && (leftBracketIndex + 1) == index) {
                findAllLeftKey = true;
            } else if (charValue == ']' && findAllLeftKey) {
                findAllLeftKey = false;
                findLeftBracket = false;
                refQueryFields.add(fieldBuilder.toString());
                fieldBuilder = new StringBuilder();
            } else if (charValue == ']') {
                findLeftBracket = false;
            } else if (findLeftBracket && (!findAllLeftKey) && (leftBracketIndex + 1) == index) {
                findLeftBracket = false;
            } else if (findAllLeftKey) {
                fieldBuilder.append(charValue);
            }
        }
        return refQueryFields;
    }

    /**
     * The entity becomes the main join entity: its alias equals its number, its index is 0, its
     * type is "main" and its long number is "0". Its display name is taken from metadata in the
     * current locale.
     */
    public static WarnJoinEntityBo getBizObjJoinEntityBo(String entityNumber){
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        WarnJoinEntityBo entityCommonBo = new WarnJoinEntityBo();
        entityCommonBo.setEntityAlias(entityNumber);
        entityCommonBo.setEntityNumber(entityNumber);
        entityCommonBo.setDisplayName(dataEntityType.getDisplayName().getLocaleValue());
        entityCommonBo.setVirtualEntity(false);
        entityCommonBo.setIndex(0);
        entityCommonBo.setType("main");
        entityCommonBo.setLongNumber("0");
        return entityCommonBo;
    }

    /**
     * Recursively flattens a list of trees. Siblings keep their order, and each field node comes
     * before its descendants' fields. Null input gives an empty list. fieldNumber is filled with
     * the field alias.
     */
    public static List<WarnQueryFieldBo>  transFieldTreeNodeToQueryField(List<FieldTreeNode> fieldTreeNodes){
        if(fieldTreeNodes == null ){
            return Lists.newArrayListWithExpectedSize(0);
        }
        List<WarnQueryFieldBo> warnQueryFieldBos = Lists.newArrayListWithExpectedSize(fieldTreeNodes.size());
        for(FieldTreeNode fieldTreeNode : fieldTreeNodes){
            if(fieldTreeNode.getField()){
                WarnQueryFieldBo warnQueryFieldBo = new WarnQueryFieldBo();
                warnQueryFieldBo.setFieldName(fieldTreeNode.getName());
                warnQueryFieldBo.setFieldNumber(fieldTreeNode.getFieldAlias());
                warnQueryFieldBo.setEntityNumber(fieldTreeNode.getEntityNumber());
                warnQueryFieldBo.setEntityName(fieldTreeNode.getEntityName());
                warnQueryFieldBo.setFieldAlias(fieldTreeNode.getFieldAlias());
                warnQueryFieldBo.setFieldPath(fieldTreeNode.getFieldPath());
                warnQueryFieldBo.setValueType(fieldTreeNode.getValueType());
                warnQueryFieldBo.setComplexType(fieldTreeNode.getComplexType());
                warnQueryFieldBo.setControlType(fieldTreeNode.getControlType());
                warnQueryFieldBo.setBaseDataNum(fieldTreeNode.getBaseDataNum());
                warnQueryFieldBo.setBaseDataIdType(fieldTreeNode.getBaseDataIdType());
                warnQueryFieldBos.add(warnQueryFieldBo);
            }
            List<FieldTreeNode> children = fieldTreeNode.getChildren();
            // Non-field nodes are not emitted, but their subtrees are still searched for fields.
            if(children != null && !children.isEmpty()){
                warnQueryFieldBos.addAll(transFieldTreeNodeToQueryField(children));
            }
        }
        return warnQueryFieldBos;
    }

}
