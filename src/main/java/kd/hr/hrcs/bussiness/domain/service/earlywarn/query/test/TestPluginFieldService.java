/*
 * Supplies plugin field calculation functions by creating a new TestPluginAlgoXFunction or
 * TestPluginAlgoFunction from the given context, old row metadata and plugin field info. Each call
 * builds a fresh function object, so nothing is shared between calls.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query.test;

import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.service.complexobj.plugin.PluginAlgoFunction;
import kd.hr.hbp.business.service.complexobj.plugin.PluginAlgoXFunction;
import kd.hr.hbp.business.service.complexobj.plugin.PluginFieldService;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

/**
 * <p>插件字段计算</p>
 *
 */
@ExcludeFromJacocoGeneratedReport
public class TestPluginFieldService implements PluginFieldService {
    @SuppressWarnings("unchecked")
    @Override
    public PluginAlgoXFunction getPluginFieldAlgoXFunction(HRComplexObjContext context, RowMeta oldRowMeta, HRComplexObjFieldInfo pluginFieldInfo) {
        // Both factory methods pass identical arguments; only the type of function returned
        // differs.
        return new TestPluginAlgoXFunction(context, oldRowMeta, pluginFieldInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PluginAlgoFunction getPluginFieldAlgoFunction(HRComplexObjContext context, RowMeta oldRowMeta, HRComplexObjFieldInfo pluginFieldInfo) {
        return new TestPluginAlgoFunction(context, oldRowMeta, pluginFieldInfo);
    }
}
