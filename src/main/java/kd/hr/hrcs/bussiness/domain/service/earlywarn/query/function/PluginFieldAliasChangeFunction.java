/*
 * Gives the plug-in field columns of a warning query back their field number: the query selects
 * them as "PLUGIN_FIELD_ALIAS_PREFIX_<number>", the rows that leave the query carry "<number>".
 * Values are unchanged.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query.function;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

/**
 * Only the column names change: the result has the same count, order and data types as the input,
 * which is what lets map copy values by position.
 */
public class PluginFieldAliasChangeFunction extends MapFunction {
    private static final long serialVersionUID = 1L;

    private static final String PREFIX = "PLUGIN_FIELD_ALIAS_PREFIX_";

    private final RowMeta resultRowMeta;

    /**
     * Reads only the aliases of the plug-in field infos; any other part of them plays no role
     * here.
     */
    public PluginFieldAliasChangeFunction(List<HRComplexObjFieldInfo> pluginFieldInfos, RowMeta rowMeta) {
        Set<String> pluginAliases = new HashSet<>();
        for (HRComplexObjFieldInfo fieldInfo : pluginFieldInfos) {
            pluginAliases.add(fieldInfo.getAlias());
        }
        // The copy takes the renamed fields, so the replacements never reach whatever array
        // getFields hands back and the input RowMeta stays as it was.
        Field[] fields = rowMeta.getFields().clone();
        for (int i = 0; i < fields.length; i++) {
            String alias = fields[i].getAlias();
            // Both tests must hold: a listed plug-in alias without the prefix keeps its name, and
            // a prefixed column that is not listed stays prefixed. For
            // "PLUGIN_FIELD_ALIAS_PREFIX_age" the result column is "age" with the same data type.
            if (pluginAliases.contains(alias) && alias.startsWith(PREFIX)) {
                fields[i] = new Field(alias.substring(PREFIX.length()), fields[i].getDataType());
            }
        }
        this.resultRowMeta = new RowMeta(fields);
    }

    @Override
    public Object[] map(Row row) {
        // Sized from the result meta, which has exactly the input's field count, so every index
        // read from the row exists.
        Object[] values = new Object[resultRowMeta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
