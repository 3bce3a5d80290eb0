/*
 * Fills multilingual text values into a query result in four steps. Field configs are grouped by
 * owning entity, key values are gathered from the rows for each group, and localized values are
 * loaded once per entity by those keys. AddMultiFieldMapFunction then maps them onto every row.
 * reloadSpecialField must keep this order, because each step reads what the previous one stored on
 * the WarnMultiFieldDataVO objects; it returns a copy of the mapped DataSet.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldConfVO;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldDataVO;

import org.apache.commons.collections.CollectionUtils;

public class MultiLangFieldLoader {

    public MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();

    /**
     * Language keys passed unchanged to AddMultiFieldMapFunction.
     */
    private final List<String> allSelLangKeys;


    public MultiLangFieldLoader(List<String> allSelLangKeys) {
        this.allSelLangKeys = allSelLangKeys;
    }

    private static final Log LOGGER = LogFactory.getLog(MultiLangFieldLoader.class);

    public DataSet reloadSpecialField(DataSet dataSet, List<WarnMultiFieldConfVO> warnMultiFieldConfVoList){
        List<WarnMultiFieldDataVO> queryTableInfoList = parseQueryMultiLangField(warnMultiFieldConfVoList);
        setSpecialTbPkField(dataSet, queryTableInfoList);
        LOGGER.info("reloadSpecialField WarnMultiFieldDataVOList:{}", queryTableInfoList);
        querySpecialFieldData(queryTableInfoList);
        AddMultiFieldMapFunction mapFunction = new AddMultiFieldMapFunction(dataSet.getRowMeta(), queryTableInfoList, warnMultiFieldConfVoList, allSelLangKeys);
        return dataSet.map(mapFunction).copy();
    }


    /**
     * 获取数据库查询的时候多语言字段的相关信息
     * @param fieldInfoList ：fieldInfo
     * @return 表-主键列表，字段列表，查询值
     */
    private List<WarnMultiFieldDataVO > parseQueryMultiLangField(List<WarnMultiFieldConfVO> fieldInfoList) {
        // One VO per entity number; the first config seen for an entity fixes its pkField and
        // pkType, and later ones only add their key alias, field key and alias mapping. Example:
        // configs for name and simplename owned by the same entity give one VO whose mulFields
        // holds both keys.
        Map<String, WarnMultiFieldDataVO> tableFieldMap = new HashMap<>(fieldInfoList.size());
        for (WarnMultiFieldConfVO fieldInfo : fieldInfoList) {
            String entityNumber = fieldInfo.getEntityNumber();
            WarnMultiFieldDataVO warnMultiLangVO = tableFieldMap.get(entityNumber);
            if (Objects.isNull(warnMultiLangVO)) {
                warnMultiLangVO = new WarnMultiFieldDataVO(fieldInfo.getEntityNumber(), fieldInfo.getPkField());
                warnMultiLangVO.setMulFields(new HashSet<>(16));
                warnMultiLangVO.setFieldAliasDbFieldMap(new HashMap<>(16));
                warnMultiLangVO.setPkType(fieldInfo.getPkType());
            }
            warnMultiLangVO.addPkAlias(fieldInfo.getFieldIdAlias());
            warnMultiLangVO.getMulFields().add(fieldInfo.getFieldKey());
            warnMultiLangVO.getFieldAliasDbFieldMap().put(fieldInfo.getFieldAlias(), fieldInfo.getFieldKey());
            tableFieldMap.put(entityNumber, warnMultiLangVO);
        }
        return new ArrayList<>(tableFieldMap.values());
    }


    /**
     * Collects, per entity group, the distinct non-null values of every key alias across all rows.
     * Values of a long key go through Long.valueOf; others are kept as read. Each pass reads its
     * own copy, closed afterwards, leaving the caller's dataSet for the later map step.
     */
    private void setSpecialTbPkField(DataSet dataSet, List<WarnMultiFieldDataVO> warnMultiLangVOList) {
        for (WarnMultiFieldDataVO warnMultiLangVO : warnMultiLangVOList) {
            Set<Object> pkList = new HashSet<>(10);
            try (DataSet copy = dataSet.copy()) {
                for (Row row : copy) {
                    Set<String> pkAliasSet = warnMultiLangVO.getPkAliasSet();
                    for (String pkAlias : pkAliasSet) {
                        Object pkObj = row.get(pkAlias);
                        if (pkObj != null) {
                            // Keys of a "long" key type are numbers, as the mapping step looks them up.
                            pkList.add(warnMultiLangVO.getPkType().equalsIgnoreCase("long") ? Long.valueOf(pkObj.toString()) : pkObj);
                        }
                    }
                }
            }
            warnMultiLangVO.setPkList(pkList);
        }

    }

    private void querySpecialFieldData(List<WarnMultiFieldDataVO> warnMultiLangVOList) {
        for (WarnMultiFieldDataVO warnMultiLangVO : warnMultiLangVOList) {
            warnMultiLangVO.setDbDecFieldVal(getSpecialFileData(warnMultiLangVO));
        }
    }

    /**
     * 根据查询结果设置多语言字段的真实值
     * @param queryTableInfo  查询数据表表信息
     * @return <字段, <主键, 对应值>>
     */
    protected Map<String, Map<Object, ILocaleString>> getSpecialFileData(WarnMultiFieldDataVO queryTableInfo) {
        Map<String, Map<Object, ILocaleString>> dbDecFieldValMap = new HashMap<>(16);
        // With no fields, no entity number or no keys, an empty map is returned and no load is
        // issued.
        if (queryTableInfo.getMulFields().isEmpty()
            || HRStringUtils.isEmpty(queryTableInfo.getEntityNumber())
            || CollectionUtils.isEmpty(queryTableInfo.getPkList())) {
            return dbDecFieldValMap;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(queryTableInfo.getEntityNumber());
        String selectField = String.join(",", queryTableInfo.getMulFields());
        // The key field is selected alongside the multilingual fields so each loaded object can be
        // matched back to its key.
        DynamicObject[] dyoArr = serviceHelper.load(selectField + "," + queryTableInfo.getPkField(),
            new QFilter[]{new QFilter(queryTableInfo.getPkField(), "in", queryTableInfo.getPkList())});
        for (DynamicObject dyo : dyoArr) {
            Object idVal = dyo.get(queryTableInfo.getPkField());
            // Builds fieldKey to key to localized value: mulFields {name} with keys {1, 2} gives
            // one inner map for name with entries for keys 1 and 2.
            for (String fieldKey : queryTableInfo.getMulFields()) {
                Map<Object, ILocaleString> idDataMap = dbDecFieldValMap.get(fieldKey);
                if (idDataMap == null) {
                    idDataMap = new HashMap<>();
                }
                idDataMap.put(idVal, dyo.getLocaleString(fieldKey));
                dbDecFieldValMap.put(fieldKey, idDataMap);
            }
        }
        return dbDecFieldValMap;
    }
}
