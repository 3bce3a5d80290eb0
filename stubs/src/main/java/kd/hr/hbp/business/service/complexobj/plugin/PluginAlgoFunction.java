/*
 * Stands in for the HR base layer's PluginAlgoFunction: the function of a plug-in field, DataSet flavour.
 * A subclass implements map(Row), giving the old values and, last, the plug-in field's value.
 */
package kd.hr.hbp.business.service.complexobj.plugin;

import java.util.Arrays;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.service.complexobj.ReportQueryService;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.PluginFieldCommonBo;

public abstract class PluginAlgoFunction extends MapFunction {
    private static final long serialVersionUID = 1L;
    protected HRComplexObjContext ctx;
    protected RowMeta oldRowMeta;
    protected HRComplexObjFieldInfo pluginFieldInfo;

    protected PluginAlgoFunction(HRComplexObjContext ctx, RowMeta oldRowMeta, HRComplexObjFieldInfo pluginFieldInfo) {
        this.ctx = ctx;
        this.oldRowMeta = oldRowMeta;
        this.pluginFieldInfo = pluginFieldInfo;
    }

    public HRComplexObjContext getCtx() {
        return ctx;
    }

    public RowMeta getOldRowMeta() {
        return oldRowMeta;
    }

    public HRComplexObjFieldInfo getPluginFieldInfo() {
        return pluginFieldInfo;
    }

    /** The old fields and, last, the plug-in field: named by its alias, typed by its PluginFieldCommonBo (string when none). */
    protected RowMeta createResultRowMeta() {
        Field[] old = oldRowMeta.getFields();
        Field[] fields = Arrays.copyOf(old, old.length + 1);
        PluginFieldCommonBo bo = ReportQueryService.getPluginField(ctx, pluginFieldInfo.getAlias());
        fields[old.length] = new Field(pluginFieldInfo.getAlias(), ReportQueryService.toDataType(bo == null ? null : bo.getDataType()));
        return new RowMeta(fields);
    }

    @Override
    public RowMeta getResultRowMeta() {
        return createResultRowMeta();
    }
}
