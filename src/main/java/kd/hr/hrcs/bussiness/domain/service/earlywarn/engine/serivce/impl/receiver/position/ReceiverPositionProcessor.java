/*
 * Turns the positions listed in a record's positionentry rows into receiver result objects for the
 * people on those positions. parseUsers collects the position ids and asks EmpPosOrgRelService for
 * the persons on each one. It wraps every returned key with its persons, stored as keys of a
 * superior map with null values, and passes the list to
 * ReceiverApiHelper.getSuperiorUserByEmployee for the final result. A lazily created singleton is
 * the only instance, and the class keeps no other state.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverApiHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.api.EmpPosOrgRelService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

@ExcludeFromJacocoGeneratedReport
public class ReceiverPositionProcessor {
    private ReceiverPositionProcessor() {
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile ReceiverPositionProcessor service = null;

    public static ReceiverPositionProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverPositionProcessor.class) {
                if (service == null) {
                    service = new ReceiverPositionProcessor();
                }
            }
        }
        return service;
    }

    public List<ReceiverFieldResultBo> parseUsers(DynamicObject dynamicObject) {
        // 查询岗位下的人员
        DynamicObjectCollection positionEntryColl = dynamicObject.getDynamicObjectCollection("positionentry");
        if(null != positionEntryColl && !positionEntryColl.isEmpty()){
            // Duplicate positions are not removed here, so the same id can be sent to the service
            // more than once.
            List<Long> positionIds = positionEntryColl.stream().map(coll -> coll.getDynamicObject("position").getLong("id")).collect(Collectors.toList());
            Map<Long, Set<Long>> apiResult = EmpPosOrgRelService.getAllUsersOfPosition(positionIds);
            // One result object is built per key of the returned map, so a position absent from
            // the map produces no receiver.
            List<ReceiverFieldResultBo> fieldList = Lists.newArrayListWithCapacity(apiResult.size());

            for (Map.Entry<Long, Set<Long>> entry : apiResult.entrySet()) {
                ReceiverFieldResultBo receiver = new ReceiverFieldResultBo();
                receiver.setFiledId(entry.getKey());
                Set<Long> valueList = entry.getValue();
                // Every person id maps to null, which leaves the superior value empty at this
                // stage; for example, a position with persons 7 and 9 gives the map {7=null,
                // 9=null}.
                Map<Long, Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(16);
                valueList.stream().forEach(personId -> {
                            superiorPersonMap.put(personId, null);
        });
                receiver.setSuperiorPersonMap(superiorPersonMap);
                fieldList.add(receiver);
            }
            return ReceiverApiHelper.getSuperiorUserByEmployee(fieldList);
        }
        // A null or empty positionentry collection yields an immutable empty list, never null.
        return Collections.emptyList();
    }
}
