/*
 * Turns the receiver fields configured on a warning scheme into ReceiverFieldResultBo lists,
 * routing each field by the person entity it references. parseUsersList reads the scheme's query
 * fields and groups them by entity number (BOSUSER, EMPPOSORGREL, EMPLOYEE, ASSIGNMENT). It then
 * lets WarnObjComUtils fill ids from the data set, gives each group to the matching abstract hook,
 * and concatenates what the hooks return. parseUsersListByNumber sends one already-built group
 * through the same dispatch. Subclasses decide what each kind of id becomes.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.utils.WarnObjComUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.utils.WarnObjUtils;
import kd.hr.hrcs.common.constants.earlywarn.WarnPersonEntityNumEnum;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

@ExcludeFromJacocoGeneratedReport
public abstract class AbstractReceiverPreProcessor  {

    /**
     * Each hook receives every field of one entity type and returns the converted receivers;
     * parseUsersList passes that return value to addAll, so a hook must never return null.
     */
    public abstract List<ReceiverFieldResultBo> processSysUserTrans(List<ReceiverFieldResultBo> userIdList);

    public abstract List<ReceiverFieldResultBo> processEmpPosOrgRelTrans(List<ReceiverFieldResultBo> empPosOrgRelIdList);

    public abstract List<ReceiverFieldResultBo> processEmployeeTrans(List<ReceiverFieldResultBo> employeeIdList);

    public abstract List<ReceiverFieldResultBo> processAssignmentTrans(List<ReceiverFieldResultBo> depempIdList);

    /**
     * 转换成人员id
     */
    public List<ReceiverFieldResultBo> parseUsersListByNumber(String entityNumber, List<ReceiverFieldResultBo> receiverFieldResultBoList) {
        // A null or empty list, or a blank entity number, gives an immutable empty list.
        if (CollectionUtils.isEmpty(receiverFieldResultBoList) || StringUtils.isBlank(entityNumber)) {
            return Collections.emptyList();
        }
        // Unlike parseUsersList, the hook's return value is discarded here and the input list is
        // returned. Only changes a hook makes in place to the passed objects reach the caller. An
        // entity number that matches none of the four types returns the list untouched.
        if (WarnPersonEntityNumEnum.BOSUSER.getEntityNumber().equals(entityNumber)) {
            processSysUserTrans(receiverFieldResultBoList);
        } else if (WarnPersonEntityNumEnum.EMPPOSORGREL.getEntityNumber().equals(entityNumber)) {
            processEmpPosOrgRelTrans(receiverFieldResultBoList);
        } else if (WarnPersonEntityNumEnum.EMPLOYEE.getEntityNumber().equals(entityNumber)) {
            processEmployeeTrans(receiverFieldResultBoList);
        } else if (WarnPersonEntityNumEnum.ASSIGNMENT.getEntityNumber().equals(entityNumber)) {
            processAssignmentTrans(receiverFieldResultBoList);
        }
        return receiverFieldResultBoList;
    }

    /**
     * 转换成人员id
     */
    public List<ReceiverFieldResultBo> parseUsersList(DataSet dataSet, DynamicObject warnScheme, Set<String> dyEntries) {
        // Null or empty dyEntries, a null scheme, no query fields or no recognised entity group
        // each end with an immutable empty list before the data set is read.
        if (CollectionUtils.isEmpty(dyEntries)) {
            return Collections.emptyList();
        }
        if (null == warnScheme || CollectionUtils.isEmpty(dyEntries)) {
            return Collections.emptyList();
        }
        List<WarnQueryFieldBo> warnQueryFieldBoList = WarnObjUtils.getWarnQueryFieldBos(warnScheme, dyEntries);
        if (CollectionUtils.isEmpty(warnQueryFieldBoList)) {
            return Collections.emptyList();
        }

        // Each group holds one placeholder object per field that carries only its alias; no ids
        // are set yet.
        Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField = groupFields(warnQueryFieldBoList);
        if (mapEntityNumberField == null || mapEntityNumberField.isEmpty()) {
            return Collections.emptyList();
        }
        // The map returned by buildReceiverId is the one used from here on, so the groups it holds
        // decide which hooks run.
        mapEntityNumberField = WarnObjComUtils.buildReceiverId(dataSet, mapEntityNumberField);
        List<ReceiverFieldResultBo> receiverFieldResultList = Lists.newArrayListWithCapacity(10);
        for (Map.Entry<String, List<ReceiverFieldResultBo>> entry : mapEntityNumberField.entrySet()) {
            String entityNumber = entry.getKey();
            List<ReceiverFieldResultBo> receiverFieldResultBos = entry.getValue();
            // An empty group is skipped so no hook is called with nothing to convert.
            if (CollectionUtils.isEmpty(receiverFieldResultBos)) {
                continue;
            }
            // Results are appended in the iteration order of the map from buildReceiverId, so
            // callers must not rely on the order of the entity groups.
            if (WarnPersonEntityNumEnum.BOSUSER.getEntityNumber().equals(entityNumber)) {
                receiverFieldResultList.addAll(processSysUserTrans(receiverFieldResultBos));
            } else if (WarnPersonEntityNumEnum.EMPPOSORGREL.getEntityNumber().equals(entityNumber)) {
                receiverFieldResultList.addAll(processEmpPosOrgRelTrans(receiverFieldResultBos));
            } else if (WarnPersonEntityNumEnum.EMPLOYEE.getEntityNumber().equals(entityNumber)) {
                receiverFieldResultList.addAll(processEmployeeTrans(receiverFieldResultBos));
            } else if (WarnPersonEntityNumEnum.ASSIGNMENT.getEntityNumber().equals(entityNumber)) {
                receiverFieldResultList.addAll(processAssignmentTrans(receiverFieldResultBos));
            }

        }
        return receiverFieldResultList;
    }

    /**
     * Drops null fields, fields with an empty base data number or alias, and fields whose number
     * matches none of the four entity types. For example, three EMPLOYEE fields and one BOSUSER
     * field give a map of two keys, whose lists hold 3 and 1 objects.
     */
    private Map<String, List<ReceiverFieldResultBo>> groupFields(List<WarnQueryFieldBo> warnQueryFieldBoList) {
        Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField = Maps.newHashMapWithExpectedSize(16);
        for (WarnQueryFieldBo warnQueryFieldBo : warnQueryFieldBoList) {
            if (warnQueryFieldBo == null) {
                continue;
            }
            String entityNumber = warnQueryFieldBo.getBaseDataNum();
            String fieldAlias = warnQueryFieldBo.getFieldAlias();
            if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(fieldAlias)) {
                continue;
            }
            // Each branch uses the enum's own number, which equals entityNumber, so map keys are
            // always one of the four known numbers.
            if (WarnPersonEntityNumEnum.BOSUSER.getEntityNumber().equals(entityNumber)) {
                buildFieldMap(mapEntityNumberField, fieldAlias, WarnPersonEntityNumEnum.BOSUSER.getEntityNumber());
            } else if (WarnPersonEntityNumEnum.ASSIGNMENT.getEntityNumber().equals(entityNumber)) {

                buildFieldMap(mapEntityNumberField, fieldAlias, WarnPersonEntityNumEnum.ASSIGNMENT.getEntityNumber());

            } else if (WarnPersonEntityNumEnum.EMPLOYEE.getEntityNumber().equals(entityNumber)) {

                buildFieldMap(mapEntityNumberField, fieldAlias, WarnPersonEntityNumEnum.EMPLOYEE.getEntityNumber());

            } else if (WarnPersonEntityNumEnum.EMPPOSORGREL.getEntityNumber().equals(entityNumber)) {
                buildFieldMap(mapEntityNumberField, fieldAlias, WarnPersonEntityNumEnum.EMPPOSORGREL.getEntityNumber());
            }
        }
        return mapEntityNumberField;
    }

    /**
     * Appends a new object holding only fieldAlias to the list under key, creating that list on
     * first use; a repeated alias gets its own separate entry.
     */
    private void buildFieldMap(Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField, String fieldAlias, String key) {
        List<ReceiverFieldResultBo> fieldList = mapEntityNumberField.get(key);
        if (fieldList == null) {
            fieldList = Lists.newArrayListWithExpectedSize(10);
            mapEntityNumberField.put(key, fieldList);

        }
        ReceiverFieldResultBo receiverFieldResultBo = new ReceiverFieldResultBo();
        receiverFieldResultBo.setFieldAlias(fieldAlias);
        fieldList.add(receiverFieldResultBo);
    }
}
