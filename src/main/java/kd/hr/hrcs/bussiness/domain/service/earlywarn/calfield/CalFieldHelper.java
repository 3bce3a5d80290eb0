/*
 * Turns an early-warning scene into field data for its consumers. It loads the scene's join-entity
 * field tree, with entry nodes moved after plain fields at every level, and loads its calculated
 * fields. It flattens both into maps keyed fieldName, fieldNumber and valueType. It also converts
 * calculated-field records into WarnCalFieldBo objects and links each one to the calculated fields
 * it references. assembleCalFields builds every object first and resolves references in a second
 * pass, so a reference to a record later in the array still resolves.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.common.constants.earlywarn.WarnCalFieldConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;

/**
 * 计算字段工具类
 * 用于获取实体字段树、计算字段及组装计算字段
 *
 */

public class CalFieldHelper implements WarnCalFieldConstants {
	private static final Log LOG = LogFactory.getLog(CalFieldHelper.class);
	/**
	 * Used only to reload a calculated field's plugin service by primary key before its bizapp,
	 * bizcloud and servicepath are read.
	 */
	private static final HRBaseServiceHelper PLUGIN_HELPER = new HRBaseServiceHelper("hrcs_warnpluginservice");

	/**
	 * Returns an empty list for a null scene but null when any step throws, so callers must handle
	 * both. Field display names are not concatenated, and the returned tree is sorted in place.
	 */
	@ExcludeFromJacocoGeneratedReport
	public static List<FieldTreeNode> getAllEntityFieldsByTree(DynamicObject warnScene) {
		try {
			if (warnScene == null) {
				return Collections.emptyList();
			}
			WarningSceneService warningSceneService = WarningSceneService.getInstance();
			List<WarnJoinEntityBo> warnJoinEntityBos = warningSceneService.queryAllJoinEntitiesAndAssemble(warnScene);
			FieldDefineService fieldDefineService = new FieldDefineService();
			fieldDefineService.setConcatFieldDisplayName(false);
			List<FieldTreeNode> treeNodes = fieldDefineService.getEntityAllFields(warnJoinEntityBos, new ArrayList<>());
			sortTreeNodes(treeNodes);
			return treeNodes;
		} catch (Exception exception) {
			LOG.error("error:", exception);
		}
		return null;
	}

	/**
	 * 递归排序节点，entry节点排在非entry节点后面
	 * @param treeNodes
	 */
	private static void sortTreeNodes(List<FieldTreeNode> treeNodes) {
		// List.sort is stable, so returning 0 keeps the original order within entries and within
		// non-entries. For example, [entryA, f1, entryB, f2] becomes [f1, f2, entryA, entryB]. A
		// null getEntry counts as a non-entry. The list must be mutable.
		if (treeNodes == null || treeNodes.isEmpty()) {
			return;
		}
		treeNodes.sort((n1, n2) -> {
			boolean isEntry1 = Boolean.TRUE.equals(n1.getEntry());
			boolean isEntry2 = Boolean.TRUE.equals(n2.getEntry());
			if (isEntry1 && !isEntry2) {
				return 1; // n1在n2后面
			} else if (!isEntry1 && isEntry2) {
				return -1; // n1在n2前面
			} else {
				return 0; // 保持原顺序
			}
		});
		// Children are sorted after their parent level. A null or empty child list stops at the
		// guard above.
		for (FieldTreeNode node : treeNodes) {
			sortTreeNodes(node.getChildren());
		}
	}

	/**
	 * The scene's id is passed as the source id. A null scene gives an empty list, while an
	 * exception is logged and gives null.
	 */
	@ExcludeFromJacocoGeneratedReport
	public static List<WarnCalFieldBo> getAllCalculateFields(DynamicObject warnSceneObj) {
		try {
			if (warnSceneObj == null) {
				return Collections.emptyList();
			}
			long warningObjId = warnSceneObj.getLong("id");
			WarnCalcFieldService expFieldService = WarnCalcFieldService.getInstance();
			return expFieldService.loadAllFieldCalFieldsBySourceIdForBo(warningObjId, true, true);
		} catch (Exception exception) {
			LOG.error("error:", exception);
		}
		return null;
	}

	/**
	 * Flattens the tree depth first. A field node whose path ends in ".id" is not emitted, but its
	 * children are still visited through the else branch. A non-".id" field node is emitted and
	 * its children are not visited. Each nested call catches its own exception, so a failing
	 * subtree drops only what it had not yet added.
	 */
	@ExcludeFromJacocoGeneratedReport
	public static List<Map<String, Object>> buildEntityFieldList(List<FieldTreeNode> treeNodeFields, boolean getSelect) {
		List<Map<String, Object>> fields = Lists.newArrayListWithExpectedSize(10);
		try {
			for (FieldTreeNode fieldTreeNode : treeNodeFields) {
				List<FieldTreeNode> children = fieldTreeNode.getChildren();
				if (fieldTreeNode.getField() && !fieldTreeNode.getFieldPath().endsWith(".id")) {
					// With getSelect, only nodes whose selected flag is TRUE are kept; null counts
					// as unselected.
					if (getSelect && (fieldTreeNode.getSelected() == null || !fieldTreeNode.getSelected())) {
						continue;
					}
					Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(6);
					fieldMap.put("fieldName", fieldTreeNode.getName());
					fieldMap.put("fieldNumber", fieldTreeNode.getFieldAlias());
					fieldMap.put("valueType", fieldTreeNode.getValueType());
					// baseDataNum and enumEntityNum are added only when non-empty, so consumers
					// can test whether the key is present.
					if (HRStringUtils.isNotEmpty(fieldTreeNode.getBaseDataNum())) {
						fieldMap.put("baseDataNum", fieldTreeNode.getBaseDataNum());
					}
					if (HRStringUtils.isNotEmpty(fieldTreeNode.getEnumEntityNum())) {
						fieldMap.put("enumEntityNum", fieldTreeNode.getEnumEntityNum());
					}
					// Stored as returned, so the value may be null when getSelect is false.
					fieldMap.put("isSelected", fieldTreeNode.getSelected());
				    fields.add(fieldMap);
				} else if (children != null && !children.isEmpty()) {
					fields.addAll(buildEntityFieldList(children, getSelect));
				}
			}
		} catch (Exception exception) {
			LOG.error("error:", exception);
		}
		return fields;
	}

	/**
	 * A null input gives an empty list. Each map carries only the three shared keys, with no
	 * selection flag.
	 */
	public static List<Map<String, Object>> buildCalFieldEntityFieldList(List<WarnCalFieldBo> warnCalFieldBos) {
		if (warnCalFieldBos == null) {
			return Lists.newArrayListWithExpectedSize(0);
		}
		List<Map<String, Object>> fields = Lists.newArrayListWithExpectedSize(warnCalFieldBos.size());
		for (WarnCalFieldBo warnCalFieldBo : warnCalFieldBos) {
			Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(6);
			// Uses the locale value of the bo's name.
			fieldMap.put("fieldName", warnCalFieldBo.getFieldName().getLocaleValue());
			fieldMap.put("fieldNumber", warnCalFieldBo.getFieldNumber());
			fieldMap.put("valueType", warnCalFieldBo.getValueType());
			fields.add(fieldMap);
		}
		return fields;
	}

	/**
	 * edited decides whether selection is read from the record or forced to false. needId decides
	 * whether references are resolved by id or by number. The result is sorted by index, and the
	 * stable sort keeps input order for equal indexes.
	 */
	@ExcludeFromJacocoGeneratedReport
	public static List<WarnCalFieldBo> assembleCalFields(DynamicObject[] calFields, List<WarnCalFieldBo> refCalFieldBos, boolean edited, boolean needId) {
		if (calFields == null || calFields.length == 0) {
			return Lists.newArrayListWithExpectedSize(16);
		}
		List<WarnCalFieldBo> calFieldBoList = Lists.newArrayListWithCapacity(10);
		Map<String, WarnCalFieldBo> calFieldIdMap = Maps.newHashMapWithExpectedSize(calFieldBoList.size());
		Map<String, WarnCalFieldBo> calFieldNumberMap = Maps.newHashMapWithExpectedSize(calFieldBoList.size());
		for (DynamicObject calFieldDy : calFields) {
			WarnCalFieldBo calFieldBo = assembleCalFieldBo(calFieldDy, edited, needId);
			calFieldBoList.add(calFieldBo);
			// A later record with the same id or number replaces the earlier one in the lookup
			// maps, so references resolve to the last one.
			calFieldIdMap.put(calFieldBo.getId(), calFieldBo);
			calFieldNumberMap.put(calFieldBo.getFieldNumber(), calFieldBo);
		}
		// 组装计算字段的引用计算字段
		if (needId) {
			if (refCalFieldBos != null && !refCalFieldBos.isEmpty()){
				Map<String, WarnCalFieldBo> refCalFieldIdMap = Maps.newHashMapWithExpectedSize(refCalFieldBos.size());
				for (WarnCalFieldBo refCalFieldBo : refCalFieldBos) {
					refCalFieldIdMap.put(refCalFieldBo.getId(), refCalFieldBo);
				}
				// Outside bos are added only for ids not in calFields, so each record keeps its own
				// bo. This lets references point to calculated fields not in calFields.
				refCalFieldIdMap.forEach(calFieldIdMap::putIfAbsent);
			}
			// This runs only after every bo exists, so references to records later in the array
			// resolve.
			for (DynamicObject calFieldDy : calFields) {
				assembleCalFieldRefCalField(calFieldDy, calFieldIdMap);
			}
		} else {
			// Without needId no ids are set, so references can only be matched by number.
			for (DynamicObject calFieldDy : calFields) {
				assembleCalFieldRefCalFieldNumber(calFieldDy, calFieldNumberMap);
			}
		}
		return calFieldBoList.stream().sorted(Comparator.comparing(WarnCalFieldBo::getIndex)).collect(Collectors.toList());
	}

	/**
	 * Sets the record's own bo's reference list from its "calfield" reference rows, matched by
	 * number. Entity-field rows are handled in assembleCalFieldBo. A row with no referenced record
	 * is logged and skipped.
	 */
	@ExcludeFromJacocoGeneratedReport
	private static void assembleCalFieldRefCalFieldNumber(DynamicObject calFieldDy, Map<String, WarnCalFieldBo> calFieldMap) {
		String calFieldNumber = calFieldDy.getString("number");
		DynamicObjectCollection refFieldEntry = calFieldDy.getDynamicObjectCollection("reffieldentry");
		List<WarnCalFieldBo> refCalFields = Lists.newArrayListWithCapacity(10);
		for (DynamicObject refFieldDy : refFieldEntry) {
			String refType = refFieldDy.getString("reftype");
			if (HRStringUtils.equals(refType, "calfield")) {
				DynamicObject refCalFieldDy = refFieldDy.getDynamicObject("refcalfield");
				if (refCalFieldDy == null) {
					// The localized message is formatted with Locale.ROOT and names the referring
					// field's own number.
					String tips = String.format(Locale.ROOT, ResManager.loadKDString("计算字段%s的引用字段设置不正确，请重新创建该计算字段。", "WarnExpFieldService_1",  "hrmp-hrcs-warn-business"), calFieldNumber);
					LOG.error(tips);
					continue;
				}
				String refCalNumber = refCalFieldDy.getString("number");
				// Map.get returns null for a number not among calFields, and that null is still
				// added to the list.
				refCalFields.add(calFieldMap.get(refCalNumber));
			}
		}
		WarnCalFieldBo calFieldBo = calFieldMap.get(calFieldNumber);
		calFieldBo.setRefCalculateFields(refCalFields);
	}

	/**
	 * Same as the number variant, but both the record and its references are looked up by id. The
	 * map may also hold outside bos from refCalFieldBos.
	 */
	@ExcludeFromJacocoGeneratedReport
	private static void assembleCalFieldRefCalField(DynamicObject calFieldDy, Map<String, WarnCalFieldBo> calFieldMap) {
		String calId = calFieldDy.getString("id");
		String calFieldNumber = calFieldDy.getString("number");
		DynamicObjectCollection refFieldEntry = calFieldDy.getDynamicObjectCollection("reffieldentry");
		List<WarnCalFieldBo> refCalFields = Lists.newArrayListWithCapacity(10);
		for (DynamicObject refFieldDy : refFieldEntry) {
			String refType = refFieldDy.getString("reftype");
			if (HRStringUtils.equals(refType, "calfield")) {
				DynamicObject refCalFieldDy = refFieldDy.getDynamicObject("refcalfield");
				if (refCalFieldDy == null) {
					String tips = String.format(Locale.ROOT, ResManager.loadKDString("计算字段%s的引用字段设置不正确，请重新创建该计算字段。", "WarnExpFieldService_1",  "hrmp-hrcs-warn-business"), calFieldNumber);
					LOG.error(tips);
					continue;
				}
				String refCalId = refCalFieldDy.getString("id");
				// An id that is in neither calFields nor refCalFieldBos adds null to the list.
				refCalFields.add(calFieldMap.get(refCalId));
			}
		}
		WarnCalFieldBo calFieldBo = calFieldMap.get(calId);
		calFieldBo.setRefCalculateFields(refCalFields);
	}

	/**
	 * Copies the record's scalar columns into a new bo. It also collects entity-field reference
	 * aliases, plugin service details and the plugin parameter map. Calculated-field references
	 * are left for the second pass in assembleCalFields.
	 */
	@ExcludeFromJacocoGeneratedReport
	private static WarnCalFieldBo assembleCalFieldBo(DynamicObject calFieldDy, boolean edited, boolean needId) {
		WarnCalFieldBo calField = new WarnCalFieldBo(AnalyseObjectUtil.getLocaleString((OrmLocaleValue) calFieldDy.getLocaleString("name")),
				calFieldDy.getString("number"));
		if (needId) {
			calField.setId(calFieldDy.getString("id"));
		}
		calField.setIndex(calFieldDy.getInt("index"));
		calField.setExpr(calFieldDy.getString("expr"));
		calField.setViewExpr(calFieldDy.getString("viewexpr"));
		calField.setType(calFieldDy.getString("type"));
		calField.setOrder(calFieldDy.getInt("order"));
		calField.setValueType(calFieldDy.getString("valuetype"));
		calField.setControlType(calFieldDy.getString("controltype"));

		calField.setConfWay(calFieldDy.getString("confway"));
		// When not edited, the stored isselected value is ignored and selection starts false.
		if (!edited) {
			calField.setSelected(false);
		} else {
			calField.setSelected(calFieldDy.getBoolean("isselected"));
		}
		String calMethod = calFieldDy.getString("calmethod");
		if (HRStringUtils.isEmpty(calMethod)) {
			// A null or empty calmethod, for example, becomes "normal".
			calMethod = "normal";
		}
		calField.setCalMethod(calMethod);
		calField.setHideField(calFieldDy.getBoolean("hidefield"));
		calField.setSource(calFieldDy.getString("source"));
		calField.setSourceId(calFieldDy.getString("sourceid"));
		// 组装引用实体字段
		DynamicObjectCollection refFieldEntry = calFieldDy.getDynamicObjectCollection("reffieldentry");
		List<String> refEntityFields = Lists.newArrayListWithCapacity(10);
		for (DynamicObject refFieldDy : refFieldEntry) {
			String refType = refFieldDy.getString("reftype");
			String fieldAlias = "";
			// Only "entityfield" rows contribute here, adding their alias; "calfield" rows are
			// resolved later.
			if (HRStringUtils.equals(refType, "entityfield")) {
				fieldAlias = refFieldDy.getString("reffieldalias");
				refEntityFields.add(fieldAlias);
			}
		}
		// 插件服务
		DynamicObject pluginService = calFieldDy.getDynamicObject("pluginservice");
		if (pluginService != null) {
			calField.setPluginService(pluginService.getString("id"));
			// Reloads the full plugin service record by its primary key and reuses the variable.
			// The app number, cloud number and service path below come from this reloaded record.
			pluginService = PLUGIN_HELPER.loadSingle(pluginService.getPkValue());
			DynamicObject bizAppDy = pluginService.getDynamicObject("bizapp");
			if (bizAppDy != null) {
				calField.setPluginServiceAppNumber(bizAppDy.getString("number"));
			}
			DynamicObject bizCloudDy = pluginService.getDynamicObject("bizcloud");
			if (bizCloudDy != null) {
				calField.setPluginServiceCloudNumber(bizCloudDy.getString("number"));
			}
			calField.setPluginServicePath(pluginService.getString("servicepath"));
		}
		// 插件服务参数
		DynamicObjectCollection pluginParamEntry = calFieldDy.getDynamicObjectCollection("pluginparams");
		Map<String, String> pluginFieldMap = Maps.newHashMapWithExpectedSize(pluginParamEntry.size());
		for (DynamicObject paramEntry : pluginParamEntry) {
			// Maps each parameter number to its input field alias. A repeated paramnumber keeps
			// the last row's alias.
			pluginFieldMap.put(paramEntry.getString("paramnumber"), paramEntry.getString("inparamfieldalias"));
		}
		calField.setPluginFieldMap(pluginFieldMap);
		calField.setRefEntityFields(refEntityFields);
		// The edited flag is stored on the bo as well as driving the selection default above.
		calField.setEdited(edited);
		return calField;
	}

}
