/* Resolves the receivers of one receiver type from the run's parameters. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.receiver;

import java.util.List;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.WarnReceiverParamBo;

public interface IReceiverProcessor {
    List<Long> parseUsers(WarnReceiverParamBo warnReceiverParamBo);
}
