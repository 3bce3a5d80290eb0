/* The sample plug-in field, AlgoX flavour (the one a micro-service plug-in field runs): the same value as TestPluginAlgoFunction. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query.test;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.service.complexobj.plugin.PluginAlgoXFunction;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

public class TestPluginAlgoXFunction extends PluginAlgoXFunction {
    private static final long serialVersionUID = 1L;

    public TestPluginAlgoXFunction(HRComplexObjContext context, RowMeta oldRowMeta, HRComplexObjFieldInfo pluginFieldInfo) {
        super(context, oldRowMeta, pluginFieldInfo);
    }

    @Override
    public Object[] map(Row row) {
        return TestPluginAlgoFunction.compute(row, getOldRowMeta(), getCtx(), getPluginFieldInfo());
    }
}
