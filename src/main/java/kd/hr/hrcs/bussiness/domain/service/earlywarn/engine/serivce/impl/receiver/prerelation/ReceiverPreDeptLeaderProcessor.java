/*
 * Finds the charge persons of each receiver's primary organisation as the receivers of a warning.
 * Every hook first turns its ids into employee ids: users, position relations and assignments go
 * through ReceiverApiHelper, and employees are used directly. getChargeUserIdByEmployeeId then
 * looks up each employee's primary org through EmpPosOrgRelService and stores it on the result
 * objects. getChargeUserIdByOrgId asks the haos IHAOSChargePersonService for those orgs' charge
 * persons as of now and puts their employee ids into each object's superior map.
 * ReceiverApiHelper.getSuperiorUserByEmployee builds the final list.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverApiHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.api.EmpPosOrgRelService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

@ExcludeFromJacocoGeneratedReport
public class ReceiverPreDeptLeaderProcessor extends AbstractReceiverPreProcessor {
    private static final Log LOGGER = LogFactory.getLog(ReceiverPreDeptLeaderProcessor.class);


    public ReceiverPreDeptLeaderProcessor() {
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes only a fully built instance.
     */
    private static volatile ReceiverPreDeptLeaderProcessor service = null;

    public static ReceiverPreDeptLeaderProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverPreDeptLeaderProcessor.class) {
                if (service == null) {
                    service = new ReceiverPreDeptLeaderProcessor();
                }
            }
        }
        return service;
    }


    public List<ReceiverFieldResultBo> getUsersList(DataSet dataSet, DynamicObject warnScheme, Set<String> dyEntries) {
        // Runs the inherited parseUsersList, which calls this class's hooks.
        return super.parseUsersList(dataSet,warnScheme,dyEntries);
    }


    /**
     * 处理person_id 更新org_id
     */
    private List<ReceiverFieldResultBo> getChargeUserIdByEmployeeId(List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        if (CollectionUtils.isEmpty(receiverFieldRstBoList)) {
            return Collections.emptyList();
        }
        // Uses personId when it is positive, and otherwise the field id; for example, personId 0
        // with field id 42 looks up 42. Duplicates are removed before the service call.
        List<Long> employeeIdList = receiverFieldRstBoList.stream().map(bo -> {
            if (null != bo.getPersonId() && 0 < bo.getPersonId()) {
                return bo.getPersonId();
            } else {
                return bo.getFiledId();
            }
        }).distinct().collect(Collectors.toList());
        // 查询人员主组织
        Map<Long, Long> empOrgRelMap = EmpPosOrgRelService.listEmpPriOrgRelGroup(employeeIdList);
        // If no id has a primary org, every receiver is dropped and an empty list is returned.
        if (MapUtils.isEmpty(empOrgRelMap)) {
            return Collections.emptyList();
        }
        // 构建返回对象赋值 orgId
        receiverFieldRstBoList.forEach(receiverFieldRstBo -> {
            // Matches the org by personId first and falls back to the field id. Objects with no
            // match keep whatever orgId they already held.
            Optional<Map.Entry<Long, Long>> resultBo = empOrgRelMap.entrySet().stream()
                    .filter(entry -> entry.getKey().equals(receiverFieldRstBo.getPersonId()))
                    .findFirst();
            if (!resultBo.isPresent()) {
                resultBo = empOrgRelMap.entrySet().stream()
                        .filter(entry -> entry.getKey().equals(receiverFieldRstBo.getFiledId()))
                        .findFirst();
            }
            if (resultBo.isPresent()) {
                Long orgId = resultBo.get().getValue();
                receiverFieldRstBo.setOrgId(orgId);
            }
        });

        return getChargeUserIdByOrgId(receiverFieldRstBoList);
    }

    private List<ReceiverFieldResultBo> getChargeUserIdByOrgId(List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        // Objects without an org contribute a null orgId, which distinct keeps once and passes to
        // the service with the rest.
        List<Long> orgIdList = receiverFieldRstBoList.stream().map(ReceiverFieldResultBo::getOrgId).distinct().collect(Collectors.toList());
        // The result is cast without a check. Keys are compared with org ids, and each value is a
        // list of rows read by the key employee.id. The current time is sent as the query date.
        Map<Long, List<Map<String, Object>>> apiResult = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSChargePersonService", "queryChargePersonByOrgId",
                new Object[]{orgIdList, new Date()});
        // 构建返回对象赋值 superiorPersonMap
        for (ReceiverFieldResultBo receiver : receiverFieldRstBoList) {
            // An object whose org has no entry in the result gets no new superior map.
            Optional<Map.Entry<Long, List<Map<String, Object>>>> resultBo = apiResult.entrySet().stream()
                    .filter(entry -> entry.getKey().equals(receiver.getOrgId()))
                    .findFirst();
            if (resultBo.isPresent()) {
                List<Map<String, Object>> valueList = resultBo.get().getValue();
                Map<Long, Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(16);
                // Each charge person's employee id becomes a key with a null value, so an org with
                // two charge persons gives two entries, and a repeated employee id collapses to
                // one.
                valueList.forEach(value -> {
                        // superiorId 默认空
                superiorPersonMap.put((Long) value.get("employee.id"), null);
            });
                receiver.setSuperiorPersonMap(superiorPersonMap);
            }
    }

        // All objects are passed on, whether or not a charge person was found for them.
        return ReceiverApiHelper.getSuperiorUserByEmployee(receiverFieldRstBoList);
    }


    @Override
    public List<ReceiverFieldResultBo> processSysUserTrans(List<ReceiverFieldResultBo> userIdList) {
        // userId转employee
        List<ReceiverFieldResultBo> personIds = ReceiverApiHelper.getEmployeeIdByUserId(userIdList);

        return getChargeUserIdByEmployeeId(personIds);
    }

    @Override
    public List<ReceiverFieldResultBo> processEmpPosOrgRelTrans(List<ReceiverFieldResultBo> empPosOrgRelIdList) {
        // 任职关系转employee
        List<ReceiverFieldResultBo> employeeIdList = ReceiverApiHelper.getEmployeeByEmpPosOrgRel(empPosOrgRelIdList);
        return getChargeUserIdByEmployeeId(employeeIdList);
    }

    /**
     * EMPLOYEE field ids already are employee ids, so they are copied into personId, which
     * getChargeUserIdByEmployeeId checks first.
     */
    @Override
    public List<ReceiverFieldResultBo> processEmployeeTrans(List<ReceiverFieldResultBo> employeeIdList) {
        for (ReceiverFieldResultBo receiver : employeeIdList) {
            receiver.setPersonId(receiver.getFiledId());
        }
        return getChargeUserIdByEmployeeId(employeeIdList);
    }

    @Override
    public List<ReceiverFieldResultBo> processAssignmentTrans(List<ReceiverFieldResultBo> depempIdList) {
        List<ReceiverFieldResultBo> employeeIdList =ReceiverApiHelper.getEmployeeByAssignment(depempIdList);

        return getChargeUserIdByEmployeeId(employeeIdList);

    }

}
