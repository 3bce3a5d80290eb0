/*
 * Resolves early-warning receivers from work-record, assignment or user ids to employees, and from
 * employees to their direct superiors' users, by calling hrpi services through HRMServiceHelper.
 * Each public method works on the passed ReceiverFieldResultBo objects: it writes personId or
 * superiorPersonMap in place and returns the list. The getLeaderBy methods chain three steps: a
 * lookup fills personId, getLeaderByEmployee fills superiorPersonMap with superior employee ids,
 * and getSuperiorUserByEmployee puts the matching user ids into that map's values. Many failure or
 * no-match paths return an empty list rather than the input, which ends the chain with no
 * receivers.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.api.AssignmentService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.api.EmpPosOrgRelService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

@ExcludeFromJacocoGeneratedReport
public class ReceiverApiHelper {

    private static final Log LOGGER = LogFactory.getLog(ReceiverApiHelper.class);

    /**
     * 获取员工直接上级用户
     */
    public static List<ReceiverFieldResultBo> getSuperiorUserByEmployee(List<ReceiverFieldResultBo> receiverFieldResultBoList) {
        // Collects every key of every superiorPersonMap into one query; duplicate keys across
        // receivers are kept. With no keys, or no users found, the input comes back unchanged, but
        // a KDBizException gives an empty list.
        if (receiverFieldResultBoList == null || receiverFieldResultBoList.isEmpty()) {
            return Collections.emptyList();
        }
        // 获取员工
        List<Long> employeeList = receiverFieldResultBoList.stream().flatMap(
                receiver-> receiver.getSuperiorPersonMap().keySet().stream()
        ).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(employeeList)) {
            return receiverFieldResultBoList;
        }
        Map<Long, Map<String, Object>> sysUserMap;
        try {
           // 查询员工对应用户
           sysUserMap = queryUsersByEmployeeIds(employeeList);
        } catch (KDBizException kdBizException) {
            LOGGER.error("Failed to query users by employee IDs", kdBizException);
            return Collections.emptyList();
        }
        if (MapUtils.isEmpty(sysUserMap)) {
            return receiverFieldResultBoList;
        }
        // 设置用户
        updateSuperiorPersonMap(receiverFieldResultBoList, sysUserMap);
        return receiverFieldResultBoList;
    }

    /**
     * 更新 ReceiverFieldResultBo 对象中的 superiorPersonMap
     *
     * @param receiverFieldResultBoList ReceiverFieldResultBo 对象列表
     * @param sysUserMap 用户信息映射表
     */
    private static void updateSuperiorPersonMap(List<ReceiverFieldResultBo> receiverFieldResultBoList, Map<Long, Map<String, Object>> sysUserMap) {
        // Each receiver's map is updated only for keys it already holds; e.g. map {101=null} and
        // query result {101={employee=101,user=9}} become {101=9}, while keys with no returned
        // user stay null.
        receiverFieldResultBoList.forEach(receiver -> {
            Map<Long, Long> superiorPersonMap = receiver.getSuperiorPersonMap();
            sysUserMap.forEach((employeeId, value) -> {
                if (superiorPersonMap.containsKey(employeeId) && value.containsKey("user")) {
                    superiorPersonMap.put(employeeId, (Long) value.get("user"));
                }
            });
        });
    }

    /**
     * 根据员工ID列表查询对应的用户信息。
     *
     * @param employeeIdList 员工ID列表
     * @return 返回一个Map，其中key为员工ID，value为对应的用户信息Map
     */
    private static Map<Long, Map<String, Object>> queryUsersByEmployeeIds(List<Long> employeeIdList) {
        String selectFields = "employee,user";
        // One service call covers all ids, and the result is cast to a list of DynamicObject
        // holding the employee and user fields.
        List<DynamicObject> dynamicObjectList = (List<DynamicObject>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService", "queryUsersByEmployeeIds", new Object[]{employeeIdList, selectFields});

        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return Maps.newHashMap();
        }

        // Results are keyed by employee id; if two rows share an employee, the merge function
        // keeps the later row.
        return dynamicObjectList.stream().collect(Collectors.toMap(
                dyo -> dyo.getLong("employee"),
                HRDynamicObjectUtils::convertDynamicObjectToMap,
                (v1, v2) -> v2));
    }

    /**
     * 调用用户查询接口。
     *
     * @param sysUserIdList 待查询的用户ID列表
     * @param selectFields 指定返回的用户信息字段
     * @return 返回 Map<Long, Map<String, Object>>，其中外层 Map 的 key 为用户ID，value 为对应用户的详细信息
     * @throws KDBizException 如果用户查询接口调用失败，则抛出该异常
     */
    private static Map<Long, Map<String, Object>> queryEmployeeByUserIds(List<Long> sysUserIdList, String selectFields, String single) {
            // 调用用户查询的接口
        HrApiResponse<Map<Long, Map<String, Object>>> apiResponse
                = (HrApiResponse<Map<Long, Map<String, Object>>>) HRMServiceHelper.invokeHRMPService(
                "hrpi","IHRPIEmployeeService","queryEmployeeByUserIds",
                new Object[]{sysUserIdList, selectFields, single});
        // 是否请求成功
        if (!apiResponse.isSuccess()) {
            // A failed response is logged and rethrown as KDBizException, which callers here catch
            // and turn into an empty list.
            LOGGER.warn("调用用户查询接口失败。" + apiResponse.getErrorMessage());
            throw new KDBizException(ResManager.loadKDString("调用用户查询接口失败。", "ReceiverApiHelper_0", "hrmp-hrcs-warn-business"));
        }
        return apiResponse.getData();
    }

    public static List<ReceiverFieldResultBo> getEmployeeByEmpPosOrgRel(List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        // Duplicate filed ids are queried once through distinct. An empty lookup result empties
        // the whole list, while receivers with no match stay in the list with personId unchanged.
        if (CollectionUtils.isEmpty(receiverFieldRstBoList)) {
            return Collections.emptyList();
        }
        // 查询工作记录id对应的人员
        List<Long> empPosOrgRelIdList = receiverFieldRstBoList.stream().map(ReceiverFieldResultBo::getFiledId)
                .distinct().collect(Collectors.toList());
        Map<Long, Long> empPosOrgRelMap = EmpPosOrgRelService.listEmployeeByEmpPosOrgRel(empPosOrgRelIdList);
        if (MapUtils.isEmpty(empPosOrgRelMap)) {
            return Collections.emptyList();
        }
        for (ReceiverFieldResultBo receiver : receiverFieldRstBoList) {
            Long employeeId = empPosOrgRelMap.get(receiver.getFiledId());
            if (employeeId == null) {
                continue;
            }
            receiver.setPersonId(employeeId);
        }
        return receiverFieldRstBoList;
    }

    public static List<ReceiverFieldResultBo> getEmployeeByAssignment(List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        // Same steps as getEmployeeByEmpPosOrgRel, but the filed ids are looked up through
        // AssignmentService.
        if (CollectionUtils.isEmpty(receiverFieldRstBoList)) {
            return Collections.emptyList();
        }
        // 查询任职记录id对应的人员
        List<Long> assignmentIdList = receiverFieldRstBoList.stream().map(ReceiverFieldResultBo::getFiledId)
                .distinct().collect(Collectors.toList());
        Map<Long, Long> assignmentMap = AssignmentService.listEmployeeByAssignment(assignmentIdList);
        if (MapUtils.isEmpty(assignmentMap)) {
            return Collections.emptyList();
        }
        for (ReceiverFieldResultBo receiver : receiverFieldRstBoList) {
            Long employeeId = assignmentMap.get(receiver.getFiledId());
            if (employeeId == null) {
                continue;
            }
            receiver.setPersonId(employeeId);
        }
        return receiverFieldRstBoList;
    }

    /**
     * 根据用户ID获取员工ID。
     *
     * @param receiverFieldResultBoList 包含用户ID的ReceiverFieldResultBo列表
     * @return 返回更新了员工ID的ReceiverFieldResultBo列表，如果查询失败或不存在，则返回空列表
     */
    public static List<ReceiverFieldResultBo> getEmployeeIdByUserId(List<ReceiverFieldResultBo> receiverFieldResultBoList) {
        // 筛选有效用户ID列表。
        List<Long> sysUserList = receiverFieldResultBoList.stream()
                .map(ReceiverFieldResultBo::getFiledId)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // 如果用户ID列表为空，则返回空列表。
        if (CollectionUtils.isEmpty(sysUserList)) {
            return Collections.emptyList();
        }
        // 查询员工信息。
        Map<Long, Map<String, Object>> employeeInfoMap;
        try {
            // The null field list and the "0" flag are passed to the service unchanged; any
            // KDBizException from the failed-response check becomes an empty list.
            employeeInfoMap = queryEmployeeByUserIds(sysUserList, null, "0");
        } catch (KDBizException kdBizException) {
            return Collections.emptyList();
        }
        if (MapUtils.isEmpty(employeeInfoMap)) {
            return Collections.emptyList();
        }
        // 遍历并更新对应的员工信息。
        for (Map.Entry<Long, Map<String, Object>> entry : employeeInfoMap.entrySet()) {
            Map<String, Object> nestMapData = entry.getValue();
            // Each returned user id sets personId on every receiver whose filed id equals it; e.g.
            // receivers A(5) and B(5) with result {5={employee=77}} both get 77.
            for (ReceiverFieldResultBo userIdBo : receiverFieldResultBoList) {
                if (entry.getKey().equals(userIdBo.getFiledId())) {
                    // 默认存的是人员
                    userIdBo.setPersonId((Long) nestMapData.get("employee"));
                }
            }
        }
        return receiverFieldResultBoList;
    }

    /**
     * Employees are resolved first, so an empty result there makes getLeaderByEmployee return an
     * empty list too.
     */
    public static List<ReceiverFieldResultBo> getLeaderByUserId(List<ReceiverFieldResultBo> userIdList) {
        List<ReceiverFieldResultBo> employeeList = getEmployeeIdByUserId(userIdList);
        return getLeaderByEmployee(employeeList);
    }

    /**
     * 获取上级用户
     * 员工的直接上级
     */
    public static List<ReceiverFieldResultBo> getLeaderByEmployee(List<ReceiverFieldResultBo> receiverFieldResultBoList) {
        if (CollectionUtils.isEmpty(receiverFieldResultBoList)) {
            return Collections.emptyList();
        }
        // Receivers without personId, such as those left unmatched by earlier lookups, are left
        // out of the superior query.
        List<Long> employeeIdList = receiverFieldResultBoList.stream()
                .map(ReceiverFieldResultBo::getPersonId)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(employeeIdList)) {
            return Collections.emptyList();
        }
        // 查询所有员工的直接上级
        Map<Long, List<Map<String, Object>>> apiResult
                = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmpSupRelService", "queryDirectSuperior",
                new Object[]{employeeIdList, null});
        for (Map.Entry<Long, List<Map<String, Object>>> entry : apiResult.entrySet()) {
            List<Map<String, Object>> dataList = entry.getValue();
            // 上级人员
            Map<Long, Long> superiorMap = Maps.newHashMapWithExpectedSize(16);
            for (Map<String, Object> mapData : dataList) {
                superiorMap.put((Long) mapData.get("employee.id"), null);
            }
            for (ReceiverFieldResultBo receiver : receiverFieldResultBoList) {
                // Every receiver with this personId, such as two work records of one employee,
                // gets the superior map.
                if (entry.getKey().equals(receiver.getPersonId())) {
                    receiver.setSuperiorPersonMap(superiorMap);
                }
            }
        }
        // The last step swaps the null values for superior user ids and returns the same receiver
        // list.
        return getSuperiorUserByEmployee(receiverFieldResultBoList);
    }

    public static List<ReceiverFieldResultBo> getLeaderByEmpPosOrgRel(List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        // Work records become employees first, then the employees' direct superiors are resolved
        // to users.
        List<ReceiverFieldResultBo> employeeList = getEmployeeByEmpPosOrgRel(receiverFieldRstBoList);
        return getLeaderByEmployee(employeeList);
    }

    public static List<ReceiverFieldResultBo> getLeaderByAssignment(List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        // Assignments become employees first, then the employees' direct superiors are resolved to
        // users.
        List<ReceiverFieldResultBo> employeeList = getEmployeeByAssignment(receiverFieldRstBoList);
        return getLeaderByEmployee(employeeList);
    }
}
