/*
 * Stands in for the HR base layer's PluginAlgoXFunction: the function of a plug-in field, AlgoX
 * (distributed) flavour; here it runs on the in-memory DataSet like PluginAlgoFunction, whose
 * members it shares. A subclass implements map(Row), giving the old values and, last, the plug-in
 * field's value.
 */
package kd.hr.hbp.business.service.complexobj.plugin;

import kd.bos.algo.RowMeta;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

public abstract class PluginAlgoXFunction extends PluginAlgoFunction {
    private static final long serialVersionUID = 1L;

    protected PluginAlgoXFunction(HRComplexObjContext ctx, RowMeta oldRowMeta, HRComplexObjFieldInfo pluginFieldInfo) {
        super(ctx, oldRowMeta, pluginFieldInfo);
    }
}
