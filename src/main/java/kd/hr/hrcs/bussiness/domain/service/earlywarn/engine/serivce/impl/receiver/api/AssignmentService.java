/*
 * Maps hrpi_assignment record ids to the employee id on each record, using one query filtered by
 * the given ids.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.api;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AssignmentService {
    private static final Log LOGGER=LogFactory.getLog(AssignmentService.class);

    private static final String ENTITY_NUMBER="hrpi_assignment";

    /**
     * Ids with no matching record are absent from the map. If a record id came back twice, the
     * later row's employee wins.
     */
    public static Map<Long,Long> listEmployeeByAssignment(List<Long> assignmentIdList){
        QFilter[] qFilters={
                new QFilter("id","in",assignmentIdList)
        };
        HRBaseServiceHelper serviceHelper= new HRBaseServiceHelper(ENTITY_NUMBER);
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(String.join(",",
                "id",
                "employee.id",
                "adminorg.id"),qFilters);
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dyo->dyo.getLong("id"),dyo->dyo.getLong("employee.id"),(oldValue,newValue)->newValue));
    }

}
