/*
 * Stands in for the HR base layer's kd.hr.hbp.business.service.warn.EarlyWarnContextApi: what an
 * early-warning run hands to a plug-in receiver service (scheme, scene, run log id, the joined
 * entities and query fields, the warning data and its total).
 */
package kd.hr.hbp.business.service.warn;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

public class EarlyWarnContextApi {
    private final DynamicObject warnScheme;
    private final DynamicObject warnScene;
    private final long earlyWarnLogId;
    private final List<JoinEntityCommonBo> warnEntityList;
    private final List<QueryFieldCommonBo> queryFieldList;
    private final DataSet dataSet;
    private final long total;

    public EarlyWarnContextApi(DynamicObject warnScheme, DynamicObject warnScene, long earlyWarnLogId,
                               List<JoinEntityCommonBo> warnEntityList, List<QueryFieldCommonBo> queryFieldList,
                               DataSet dataSet, long total) {
        this.warnScheme = warnScheme;
        this.warnScene = warnScene;
        this.earlyWarnLogId = earlyWarnLogId;
        this.warnEntityList = warnEntityList;
        this.queryFieldList = queryFieldList;
        this.dataSet = dataSet;
        this.total = total;
    }

    public DynamicObject getWarnScheme() {
        return warnScheme;
    }

    public DynamicObject getWarnScene() {
        return warnScene;
    }

    public long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }

    public List<JoinEntityCommonBo> getWarnEntityList() {
        return warnEntityList;
    }

    public List<QueryFieldCommonBo> getQueryFieldList() {
        return queryFieldList;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public long getTotal() {
        return total;
    }
}
