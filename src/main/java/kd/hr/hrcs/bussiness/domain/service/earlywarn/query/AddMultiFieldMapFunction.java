/*
 * A row map function that widens each row with one string column per configured multi-language
 * field and selected language, named "alias|lang". Each new column is filled with the localized
 * value found by the row's primary key. The constructor indexes data VOs by pk alias and config
 * VOs by field alias. getResultRowMeta builds the extended meta lazily and fills
 * multiLangFieldList, so map calls it before reading that list.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.ILocaleString;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldConfVO;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldDataVO;

/**
 * 将业务实体的多语言字段按所选语言映射为新增的"字段alias|语言"字段，
 * 字段值取对应语言的值
 *
 */
public class AddMultiFieldMapFunction extends MapFunction {
    private RowMeta resultRowMeta;
    private final List<String> allSelLangKeys;
    private final RowMeta originalRowMeta;
    private List<String> multiLangFieldList;
    private final List<WarnMultiFieldConfVO> warnMultiFieldConfVOList;
    /**
     * key 多语言预警配置中的字段alias
     * value 多语言预警配置VO
     */
    private final Map<String, WarnMultiFieldConfVO> warnMultiLangConfAliasMap;
    /**
     * key pk别名
     * value  WarnMultiFieldDataVO
     */

    private final Map<String, WarnMultiFieldDataVO> pkAliasDataMap;

    public AddMultiFieldMapFunction(RowMeta originalRowMeta, List<WarnMultiFieldDataVO> warnMultiFieldDataVOList,
                                    List<WarnMultiFieldConfVO> warnMultiFieldConfVoList, List<String> allSelLangKeys) {
        this.originalRowMeta = originalRowMeta;
        this.warnMultiFieldConfVOList = warnMultiFieldConfVoList;
        this.allSelLangKeys = allSelLangKeys;
        this.pkAliasDataMap = convertWarnMultiFieldToMap(warnMultiFieldDataVOList);
        // When two configs share a field alias, the later one is kept.
        this.warnMultiLangConfAliasMap = warnMultiFieldConfVoList.stream()
                .collect(Collectors.toMap(WarnMultiFieldConfVO::getFieldAlias, Function.identity(),
                        (oldValue, newValue)->newValue));

    }


    /**
     * 转换多语言数据,变成map数据，以pk的别名为key
     */
    public static Map<String, WarnMultiFieldDataVO> convertWarnMultiFieldToMap(
            List<WarnMultiFieldDataVO> warnMultiFieldDataVOList) {
        // Without data the map is empty, so every lookup in map misses and each new column falls
        // back to its original field's value.
        if (warnMultiFieldDataVOList == null || warnMultiFieldDataVOList.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, WarnMultiFieldDataVO> resultMap = new HashMap<>(warnMultiFieldDataVOList.size());

        for (WarnMultiFieldDataVO warnMultiFieldDataVO : warnMultiFieldDataVOList) {
            Set<String> pkAliasSet = warnMultiFieldDataVO.getPkAliasSet();
            // One VO is registered under each of its pk aliases; if two VOs share an alias, the
            // later VO replaces the earlier.
            pkAliasSet.forEach(pkAlias -> {
                resultMap.put(pkAlias, warnMultiFieldDataVO);
            });
        }
        return resultMap;
    }


    @Override
    public Object[] map(Row row) {
        RowMeta resultRowMeta = getResultRowMeta();
        Object[] objects = new Object[resultRowMeta.getFieldCount()];
        for (int i = 0; i < resultRowMeta.getFieldCount(); i++) {
            Field field = resultRowMeta.getField(i);
            String fieldAlias = field.getAlias();
            // Appended columns are recognized by membership in multiLangFieldList, and the "|"
            // check guarantees the substring split below succeeds.
            boolean multiField = multiLangFieldList.contains(field.getAlias())
                    && fieldAlias.contains("|");
            if (!multiField) {
                // Reading by position works because the result meta starts with every original
                // field in its original order.
                objects[i] = row.get(i);
                continue;
            }
            // The split is at the first "|", so "title|k1" gives field "title" and language key
            // "k1".
            String oriMultiLangField = fieldAlias.substring(0, fieldAlias.indexOf("|"));
            String langKey = fieldAlias.substring(fieldAlias.indexOf("|") + 1);

            WarnMultiFieldConfVO warnMultiFieldConfVO = warnMultiLangConfAliasMap.get(oriMultiLangField);
            // The config's pk alias selects both the data VO and the row column whose value is the
            // lookup key.
            WarnMultiFieldDataVO warnMultiFieldDataVO = pkAliasDataMap.get(warnMultiFieldConfVO.getFieldIdAlias());
            Object pkObj = row.get(warnMultiFieldConfVO.getFieldIdAlias());
            String localVal = null;
            if (Objects.nonNull(pkObj) && warnMultiFieldDataVO != null) {

                String dbField = warnMultiFieldDataVO.getFieldAliasDbFieldMap().get(oriMultiLangField);
                Map<Object, ILocaleString> dataMap = warnMultiFieldDataVO.getDbDecFieldVal().get(dbField);
                if (dataMap != null) {
                    // For pk type "long" (any case), the row value goes through its string form to
                    // a Long so it matches Long map keys. Other types use the raw row value as the
                    // key.
                    boolean isLongPk = warnMultiFieldDataVO.getPkType().equalsIgnoreCase("long");
                    if(isLongPk) {
                        ILocaleString localeString = dataMap.get(Long.valueOf(pkObj.toString()));
                        if(localeString != null){
                            localVal = localeString.get(langKey);
                        }
                    } else {
                        ILocaleString localeString = dataMap.get(pkObj);
                        if(localeString != null){
                            localVal = localeString.get(langKey);
                        }
                    }
                }
            }
            // A null or empty localized value, or a missing VO, map or pk, leaves the original
            // field's value in the column.
            if (HRStringUtils.isEmpty(localVal)) {
                // 未取到对应语言的值时，使用原字段的值
                localVal = (String) row.get(oriMultiLangField);
            }
            objects[i] = localVal;
        }

        return objects;
    }

    @Override
    public RowMeta getResultRowMeta() {
        // The meta is built once and cached, so later calls return the same instance and the field
        // list is not rebuilt.
        if (resultRowMeta != null) {
            return resultRowMeta;
        }
        // 在原字段后追加"字段alias|语言"形式的多语言字段
        Field[] fields = originalRowMeta.getFields();
        List<Field> rstFieldList = new ArrayList<>(Arrays.asList(fields));
        multiLangFieldList = new ArrayList<>(10);
        for (WarnMultiFieldConfVO warnMultiFieldConfVO : warnMultiFieldConfVOList) {
            for (String langKey : allSelLangKeys) {
                // Columns are appended config by config, each with every selected language. For
                // example, 2 fields and 3 languages add 6 columns after the originals.
                String langFieldAlias = warnMultiFieldConfVO.getFieldAlias() + "|" + langKey;
                Field langField = new Field(langFieldAlias, DataType.StringType);
                multiLangFieldList.add(langFieldAlias);
                rstFieldList.add(langField);
            }
        }
        resultRowMeta = new RowMeta(rstFieldList.toArray(new Field[0]));

        return resultRowMeta;
    }

}
