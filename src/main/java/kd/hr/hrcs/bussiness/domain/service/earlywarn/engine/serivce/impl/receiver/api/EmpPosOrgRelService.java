/*
 * Reads hrpi_empposorgrel relation records to find which employees belong to given positions or
 * admin organizations, and which organization or employee a relation points to. The position and
 * organization lookups both narrow to primary, current records and share getUsers, which groups
 * employee ids by a chosen key column. The organization lookup can first expand its ids through
 * the haos sub-organization service.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 任职经历及工作关系的接口
 */
public class EmpPosOrgRelService {

	private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelService.class);

	/**
	 * 任职经历实体编码
	 */
	private static final String ENTITY_NUMBER = "hrpi_empposorgrel";

	/**
	 * 获取岗位所有的用户
	 */
	public static Map<Long,Set<Long>> getAllUsersOfPosition(List<Long> positionIds){
		// Empty or null input returns an immutable empty map without querying.
		if (CollectionUtils.isEmpty(positionIds)) {
			return Collections.emptyMap();
		}
		// Keyed by position.id; an employee appears only under the position of a primary, current
		// relation.
		return getUsers(new QFilter[] { new QFilter("position", QCP.in, positionIds),
				new QFilter("isprimary",QCP.equals,"1"),
				new QFilter("iscurrentdata",QCP.equals,"1")
		}, "position.id");
	}



	/**
	 * With includeSubOrg, the ids are replaced by the service's list of sub-organizations as of
	 * the current date; an empty reply falls back to the given ids.
	 */
	public static Map<Long, Set<Long>> getAllUsersOfOrg(List<Long> orgIds, boolean includeSubOrg) {

		if (CollectionUtils.isEmpty(orgIds)) {
			return Collections.emptyMap();
		}

		try {
			List<Long> orgFinalIds;
			if (includeSubOrg) {
				List<Map<String, Object>> batchGetAllSubOrgList = (List<Map<String, Object>>) HRMServiceHelper
						.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "querySubOrgToList",
								new Object[] { orgIds, new Date(), null });
				if (!CollectionUtils.isEmpty(batchGetAllSubOrgList)) {
					// Each orgId is read through String.valueOf, so either a number or a numeric
					// string parses. A missing key gives 'null' and a NumberFormatException, which
					// the generic catch below reports.
					orgFinalIds = batchGetAllSubOrgList.stream()
							.map(batchGetAllSubOrgMap -> Long.valueOf((String.valueOf(batchGetAllSubOrgMap.get("orgId")))))
							.collect(Collectors.toList());
				} else {
					orgFinalIds = orgIds;
				}
			} else {
				orgFinalIds = orgIds;
			}
			return getAllUsersOfOrg(orgFinalIds);
		} catch (KDException e) {
			// This catch also covers a KDException from the relation query, not only from the
			// sub-organization call, yet reports it with the sub-organization message.
			LOGGER.error("orgFinalIds orgIds:{} error:{}", orgIds, e);
			throw new KDBizException(ResManager.loadKDString("查询下级组织服务异常。",
					"PersonServiceImpl_1",  "hrmp-hrcs-warn-business", new Object[0]));
		} catch (Exception ex) {
			LOGGER.error("getAllUsers orgIds:{} error:{}", orgIds, ex);
			throw new KDBizException(ResManager.loadKDString("查询失败，请检查数据。",
					"PersonServiceImpl_2",  "hrmp-hrcs-warn-business", new Object[0]));
		}
	}


	/**
	 * Maps each employee to the admin organization of its primary, current relation; when several
	 * rows match, the first row returned is kept.
	 */
	public static Map<Long,Long> listEmpPriOrgRelGroup(List<Long> employeeIdList){
		QFilter[] qFilters={
				new QFilter("employee","in",employeeIdList),
				new QFilter("isprimary",QCP.equals,"1"),
				new QFilter("iscurrentdata",QCP.equals,"1")
		};

		HRBaseServiceHelper serviceHelper= new HRBaseServiceHelper(ENTITY_NUMBER);

		DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(String.join(",",
				"employee.id",
				"adminorg.id"),qFilters);

		return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dyo->dyo.getLong("employee.id"),dyo->dyo.getLong("adminorg.id"),(v1,v2)->v1));
	}


	/**
	 * Unlike the lookup above, this does not require a primary relation. On duplicate ids, the
	 * later row wins.
	 */
	public static Map<Long,Long> listEmployeeByEmpPosOrgRel(List<Long> empPosOrgRelIdList){
		QFilter[] qFilters={
				new QFilter("id","in",empPosOrgRelIdList),
				new QFilter("iscurrentdata",QCP.equals,"1")
		};
		HRBaseServiceHelper serviceHelper= new HRBaseServiceHelper(ENTITY_NUMBER);
		DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(String.join(",",
				"id",
				"employee.id",
				"adminorg.id"),qFilters);
		return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dyo->dyo.getLong("id"),dyo->dyo.getLong("employee.id"),(oldValue,newValue)->newValue));
	}

	/**
	 * 根据行政组织获取组织的所有用户
	 */
	private static Map<Long, Set<Long>> getAllUsersOfOrg(List<Long> orgIds) {
		return getUsers(new QFilter[] { new QFilter("adminorg", QCP.in, orgIds) ,
				new QFilter("isprimary",QCP.equals,"1"),
		        new QFilter("iscurrentdata",QCP.equals,"1")
				}, "adminorg.id");
	}

	/**
	 * Groups employee ids by the key column, which must be one of the three selected fields. For
	 * example, rows (e1, org10), (e2, org10), (e1, org11) give {10: {e1, e2}, 11: {e1}}. Keys with
	 * no rows are absent from the map rather than mapped to empty sets.
	 */
	private static Map<Long, Set<Long>> getUsers(QFilter[] filters, String key) {
		Map<Long, Set<Long>> userMap = new HashMap<>(16);
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
		DynamicObject[] dynamicObjects = serviceHelper
				.queryOriginalArray("employee.id,position.id,adminorg.id", filters);
		Long keyId;
		Long employeeId;
		for (DynamicObject userDy : dynamicObjects) {
			keyId = userDy.getLong(key);
			employeeId = userDy.getLong("employee.id");
			Set<Long> userSet = userMap.get(keyId);
			if(userSet == null) {
				userSet = new HashSet<>();
				userSet.add(employeeId);
				userMap.put(keyId, userSet);
			}else {
				userSet.add(employeeId);
			}
		}
		return userMap;
	}

}
