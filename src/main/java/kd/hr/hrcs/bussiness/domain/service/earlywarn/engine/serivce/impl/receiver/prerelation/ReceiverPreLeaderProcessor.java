/*
 * Resolves the leaders of warning receivers. The inherited parseUsersList groups fields by entity
 * type, and each group goes straight to the matching ReceiverApiHelper leader lookup. No org or
 * charge-person step happens here. getInstance offers a lazily created singleton.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverApiHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

@ExcludeFromJacocoGeneratedReport
public class ReceiverPreLeaderProcessor extends AbstractReceiverPreProcessor {


    public ReceiverPreLeaderProcessor() {
    }

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * instance.
     */
    private static volatile ReceiverPreLeaderProcessor service = null;

    public static ReceiverPreLeaderProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverPreLeaderProcessor.class) {
                if (service == null) {
                    service = new ReceiverPreLeaderProcessor();
                }
            }
        }
        return service;
    }

    /**
     * Runs the inherited parseUsersList, which dispatches to the hooks below.
     */
    public List<ReceiverFieldResultBo> getUsersList(DataSet dataSet, DynamicObject warnScheme, Set<String> dyEntries) {
        return super.parseUsersList(dataSet,warnScheme,dyEntries);
    }


    @Override
    public List<ReceiverFieldResultBo> processSysUserTrans(List<ReceiverFieldResultBo> userIdList) {
        return ReceiverApiHelper.getLeaderByUserId(userIdList);
    }

    @Override
    public List<ReceiverFieldResultBo> processEmpPosOrgRelTrans(List<ReceiverFieldResultBo> empPosOrgRelIdList) {

        return ReceiverApiHelper.getLeaderByEmpPosOrgRel(empPosOrgRelIdList);
    }

    @Override
    public List<ReceiverFieldResultBo> processEmployeeTrans(List<ReceiverFieldResultBo> employeeIdList) {
        // EMPLOYEE field ids are copied into personId before the lookup, so getLeaderByEmployee
        // finds the employee id there as well as in the field id.
        for (ReceiverFieldResultBo receiver : employeeIdList) {
            receiver.setPersonId(receiver.getFiledId());
        }
        return ReceiverApiHelper.getLeaderByEmployee(employeeIdList);
    }


    @Override
    public List<ReceiverFieldResultBo> processAssignmentTrans(List<ReceiverFieldResultBo> depempIdList) {
        return ReceiverApiHelper.getLeaderByAssignment(depempIdList);
    }
}
