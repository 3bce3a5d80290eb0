/*
 * A row map function that appends one string column named "alias|lang" for each configured
 * multi-language field and each selected language, filled with a copy of that field's original
 * value. getResultRowMeta builds the extended meta once and fills multiLangFieldList, which map
 * relies on.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldConfVO;

/**
 * 遍历查询数据，为每个多语言字段按所选语言复制出"字段alias|语言"字段，值取原字段的值
 *
 */
public class CopyMultiFieldMapFunction extends MapFunction {
    private RowMeta resultRowMeta;
    private final RowMeta originalRowMeta;
    private final List<String> allSelLangKeys;
    private List<String> multiLangFieldList;
    /**
     * 多语言字段的预警配置
     */
    private final List<WarnMultiFieldConfVO> warnMultiFieldConfVOList;

    public CopyMultiFieldMapFunction(RowMeta originalRowMeta, List<String> allSelLangKeys,
                                     List<WarnMultiFieldConfVO> warnMultiFieldConfVoList) {
        this.originalRowMeta = originalRowMeta;
        this.allSelLangKeys = allSelLangKeys;
        this.warnMultiFieldConfVOList = warnMultiFieldConfVoList;
    }

    @Override
    public Object[] map(Row row) {
        // This call must come first, since it initializes multiLangFieldList on first use.
        RowMeta resultRowMeta = getResultRowMeta();
        Object[] objects = new Object[resultRowMeta.getFieldCount()];
        for (int i = 0; i < resultRowMeta.getFieldCount(); i++) {
            Field field = resultRowMeta.getField(i);
            String fieldAlias = field.getAlias();
            boolean multiField = multiLangFieldList.contains(field.getAlias())
                    && fieldAlias.contains("|");
            if (!multiField) {
                // Original fields are read by position because the result meta lists them first,
                // in their original order.
                objects[i] = row.get(i);
            } else {
                // 多语言字段取原字段的值
                String oriMultiLangField = fieldAlias.substring(0, fieldAlias.indexOf("|"));
                objects[i] = row.get(oriMultiLangField);
            }
        }


        return objects;
    }

    @Override
    public RowMeta getResultRowMeta() {
        // The meta is built once and reused by every later map call.
        if (resultRowMeta != null) {
            return resultRowMeta;
        }
        // 在原字段后追加"字段alias|语言"形式的多语言字段
        Field[] fields = originalRowMeta.getFields();
        List<Field> rstFieldList = new ArrayList<>(Arrays.asList(fields));
        multiLangFieldList = new ArrayList<>(10);
        for (WarnMultiFieldConfVO warnMultiFieldConfVO : warnMultiFieldConfVOList) {
            for (String langKey : allSelLangKeys) {
                // Aliases repeat the per-config, per-language order, so n fields and m languages
                // add n×m columns.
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
