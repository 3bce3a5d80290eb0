/* Runs one early-warning run of a scheme (the service entry of a scheduled or manual run). */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.WarnExecuteParamBo;

public interface IEarlyWarnService {
    void execute(WarnExecuteParamBo paramBo);
}
