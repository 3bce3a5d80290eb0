/*
 * Loads the scheme's warning data into the shared context. It counts the rows for the scheme id
 * and stores that total. It then rejects the run if the count is over the configured limit, and
 * only after that queries the DataSet, so an oversized result is never loaded. A successful load
 * stores the DataSet and sets progress to 15. An oversized count throws KDBizException, and a
 * missing DataSet throws KDException after logging the failure.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.query.WarnQueryUtils;

/**
 * @Description 获取数据动作
 **/
public class GetDataAction implements IEarlyWarnAction {

    private static final Log LOGGER = LogFactory.getLog(GetDataAction.class);

    private String getActionTag() {
        return ResManager.loadKDString("获取数据动作", "GetDataAction_0", "hrmp-hrcs-warn-business", new Object[0]);
    }

    @Override
    public void execute(EarlyWarnContext earlyWarnContext, EngineLog engineLog) {
        engineLog.logRecord(getActionTag(),
                ResManager.loadKDString("进入取数...", "GetDataAction_1", "hrmp-hrcs-warn-business", new Object[0]));
        DynamicObject warnScheme = earlyWarnContext.getWarnScheme();
        // 预警方案id
        long id = warnScheme.getLong("id");
        // 根据预警方案id查询此预警方案返回数据的模型总数据量
        long count = WarnQueryUtils.queryDataCountByWarnSchemeId(earlyWarnContext, id);

        // The total is stored before the limit check, so the context keeps the count even when the
        // run is rejected.
        earlyWarnContext.setTotal(count);
        //判断取数超过系统参数，进行执行拦截
        int maxCount = getConfigMaxCount();
        // The comparison is strict: with the default limit, 200000 rows pass and 200001 fail.
        if (count > maxCount) {
            LOGGER.error("GetDataAction_count_more_than_max_limit_count_{}", count);
            // MessageFormat formats the Integer with locale grouping, so the message can read
            // 200,000 rather than 200000.
            throw new KDBizException(MessageFormat.format(ResManager.loadKDString(
                    "预警数据量大于“{0}”，执行失败。", "GetDataAction_2", "hrmp-hrcs-warn-business", new Object[0]), maxCount));
        }
        engineLog.logRecord(getActionTag(),
                MessageFormat.format(
                        ResManager.loadKDString("取数成功,共取到数据【{0}】条", "GetDataAction_4", "hrmp-hrcs-warn-business", new Object[0]),count));
        //根据预警方案id获取数据
        Optional<DataSet> dataSetOptional = WarnQueryUtils.queryDataByWarnSchemeId(earlyWarnContext, id);
        if (dataSetOptional.isPresent()) {
            earlyWarnContext.setDataSet(dataSetOptional.get());
            earlyWarnContext.setProgress(15.0);
        } else  {
            // The failure is logged first so the engine log records it before the exception ends
            // the action.
            engineLog.logRecord(getActionTag(),
                    ResManager.loadKDString("取数失败", "GetDataAction_6", "hrmp-hrcs-warn-business", new Object[0]));
            throw new KDException(new ErrorCode("", ResManager.loadKDString("取数失败", "GetDataAction_6", "hrmp-hrcs-warn-business", new Object[0])));
        }


    }

    /**
     * 获取最大取数量
     */
    private int getConfigMaxCount() {
        // An org id of 0 means the request context carries no org, and the admin root org is used
        // in its place.
        long orgId = RequestContext.get().getOrgId();
        if (orgId == 0L) {
            orgId =  OrgServiceUtil.getAdminRootOrgId();
        }

        // Parameters are read for the chosen org through the cached lookup.
        Map<String, Object> paramsMap = SystemParamServiceHelper.loadAppParameterFromCache(new AppParam("15NPDX/GJFOO", orgId));
        // A missing or empty parameter map falls back to the default limit of 200000.
        if(HRMapUtils.isEmpty(paramsMap)){
            return 200000;
        }

        // The stored value is cast straight to Integer.
        Integer configMaxCount = (Integer) paramsMap.get("maxwarndatacount");

        // Both null and 0 fall back to 200000, so 0 cannot be set as a limit.
        if (configMaxCount == null || configMaxCount == 0) {
            return 200000;
        }

        return configMaxCount;
    }
}
