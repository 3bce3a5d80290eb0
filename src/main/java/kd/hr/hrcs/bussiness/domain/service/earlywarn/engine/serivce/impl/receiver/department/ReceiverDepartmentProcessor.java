/*
 * Implements IReceiverProcessor for department receivers without resolving anyone: parseUsers
 * ignores its parameter object and returns null.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.department;

import java.util.List;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.receiver.IReceiverProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.WarnReceiverParamBo;

@ExcludeFromJacocoGeneratedReport
public class ReceiverDepartmentProcessor implements IReceiverProcessor {

    public ReceiverDepartmentProcessor() {
    }

    /**
     * Callers get null rather than an empty list, so they must check for null before iterating.
     */
    @Override
    public List<Long> parseUsers(WarnReceiverParamBo warnReceiverParamBo) {
        return null;
    }
}
