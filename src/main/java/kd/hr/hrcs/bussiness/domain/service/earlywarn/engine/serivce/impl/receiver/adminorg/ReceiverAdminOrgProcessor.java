/*
 * Turns the admin-org entries of a warning scheme into one ReceiverFieldResultBo per entry,
 * holding the employees of that organization and, when requested, its sub-organizations. Each
 * entry triggers its own EmpPosOrgRelService query. The collected list is then handed to
 * ReceiverApiHelper.getSuperiorUserByEmployee, whose result is what the method returns.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.adminorg;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverApiHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.api.EmpPosOrgRelService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

@ExcludeFromJacocoGeneratedReport
public class ReceiverAdminOrgProcessor {
    
    private ReceiverAdminOrgProcessor() {
    }
    
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile ReceiverAdminOrgProcessor service = null;
    
    public static ReceiverAdminOrgProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverAdminOrgProcessor.class) {
                if (service == null) {
                    service = new ReceiverAdminOrgProcessor();
                }
            }
        }
        
        return service;
    }
    
    public List<ReceiverFieldResultBo> parseUsers(DynamicObject dynamicObject) {
        DynamicObjectCollection adminOrgEntryColl = 
            dynamicObject.getDynamicObjectCollection("adminorgentry");
        // A scheme without admin-org entries yields an empty list and skips the helper call
        // entirely.
        if (null == adminOrgEntryColl || adminOrgEntryColl.isEmpty()) {
            return Collections.emptyList();
        }
        List<ReceiverFieldResultBo> fieldList = 
            Lists.newArrayListWithCapacity(adminOrgEntryColl.size());
        ReceiverFieldResultBo receiver;
        for (DynamicObject entryDy : adminOrgEntryColl) {
            Long adminOrgId = entryDy.getDynamicObject("adminorgfield").getLong("id");
            // The result maps organization ids to their employee ids; with containssub set, the
            // keys can be sub-organizations. All of them are flattened into one receiver keyed by
            // the selected organization.
            Map<Long, Set<Long>> apiResult = 
                    EmpPosOrgRelService.getAllUsersOfOrg(
                            Lists.newArrayList(adminOrgId),
                            entryDy.getBoolean("containssub"));
            receiver = new ReceiverFieldResultBo();
            receiver.setFiledId(adminOrgId);
            // Keys are employee ids with null values, so an employee found under two organizations
            // appears once. For example, sets {7,8} and {8} give keys 7 and 8.
            Map<Long, Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<Long, Set<Long>> entry : apiResult.entrySet()) {
                Set<Long> valueList = entry.getValue();
                valueList.stream().forEach(personId -> {
                	superiorPersonMap.put(personId, null);
                });
            }
            receiver.setSuperiorPersonMap(superiorPersonMap);
            fieldList.add(receiver);
        }
        // The list goes through the helper rather than being returned directly, so callers receive
        // the helper's output, not these null-valued maps.
        return ReceiverApiHelper.getSuperiorUserByEmployee(fieldList);
    }
}
