/*
 * The sample plug-in field, DataSet flavour: its value is the text of its parameter fields (the
 * query fields its parameters are mapped to), in parameter order, joined with "/". Empty
 * parameters are left out.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query.test;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.service.complexobj.plugin.PluginAlgoFunction;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.PluginFieldCommonBo;

public class TestPluginAlgoFunction extends PluginAlgoFunction {
    private static final long serialVersionUID = 1L;

    public TestPluginAlgoFunction(HRComplexObjContext context, RowMeta oldRowMeta, HRComplexObjFieldInfo pluginFieldInfo) {
        super(context, oldRowMeta, pluginFieldInfo);
    }

    @Override
    public Object[] map(Row row) {
        return compute(row, getOldRowMeta(), getCtx(), getPluginFieldInfo());
    }

    /** The row's values followed by the plug-in field's value. */
    static Object[] compute(Row row, RowMeta oldRowMeta, HRComplexObjContext context, HRComplexObjFieldInfo pluginFieldInfo) {
        Map<String, String> params = new TreeMap<>();
        for (PluginFieldCommonBo pluginField : context.getPluginFieldList()) {
            if (pluginField.getFieldAlias().equals(pluginFieldInfo.getAlias()) && pluginField.getParamFieldMap() != null) {
                params.putAll(pluginField.getParamFieldMap());
            }
        }
        StringJoiner value = new StringJoiner("/");
        for (String fieldAlias : params.values()) {
            Object paramValue = oldRowMeta.getFieldIndex(fieldAlias, false) < 0 ? null : row.get(fieldAlias);
            if (paramValue != null && !paramValue.toString().isEmpty()) {
                value.add(paramValue.toString());
            }
        }
        Object[] values = new Object[oldRowMeta.getFieldCount() + 1];
        for (int i = 0; i < oldRowMeta.getFieldCount(); i++) {
            values[i] = row.get(i);
        }
        values[values.length - 1] = value.toString();
        return values;
    }
}
