/*
 * Stands in for the HR base layer's PluginFieldService: a plug-in field service, named by a plug-in
 * field's service path, gives the function that adds the field's value to each row of the query's
 * DataSet (AlgoX flavour when the field is marked mService, else the DataSet flavour).
 */
package kd.hr.hbp.business.service.complexobj.plugin;

import kd.bos.algo.RowMeta;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

public interface PluginFieldService {

    PluginAlgoXFunction getPluginFieldAlgoXFunction(HRComplexObjContext ctx, RowMeta rowMeta, HRComplexObjFieldInfo fieldInfo);

    PluginAlgoFunction getPluginFieldAlgoFunction(HRComplexObjContext ctx, RowMeta rowMeta, HRComplexObjFieldInfo fieldInfo);
}
