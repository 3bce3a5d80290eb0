/*
 * Upgrades warning scenes that still reference a warning object template so that they hold the
 * template's settings themselves and drop the reference. upgrade loads every scene with a nonzero
 * template and works through each one. It merges the template's data filter into the scene and
 * merges or copies the template's condition calculation field. It then copies the template's core
 * join entities under new ids and copies the template's relations, repointing them through the
 * old-to-new id map that the join-entity copy fills. All changed records are saved in one
 * transaction, and then relations that still point at join entities detached from their scene
 * (sourceid 0) are detached too.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 预警方案升级服务，套用预警对象模板的预警方案升级为非套用预警对象模板的预警方案的升级服务。
 */

public class WarnSceneTplUpService {

	private static final Log LOGGER = LogFactory.getLog(WarnSceneTplUpService.class);

	/**
	 * Each helper reads and writes one entity: scenes, calculation fields, join entities and
	 * join-entity relations. The last three hold rows for both scenes and templates, told apart by
	 * source and sourceid.
	 */
	private final HRBaseServiceHelper warnSceneService = new HRBaseServiceHelper("hrcs_warnscene");
	private final HRBaseServiceHelper calFieldService = new HRBaseServiceHelper("hrcs_warncalfield");
	private final HRBaseServiceHelper joinEntityService = new HRBaseServiceHelper("hrcs_warnscenejoinentity");
	private final HRBaseServiceHelper entityRelService = new HRBaseServiceHelper("hrcs_warnsceneentityrel");

	public void upgrade() {
		LOGGER.info("start upgrade warn_scene_tpl data");

		// Only scenes with a nonzero template id are loaded, with just the scene filter and the
		// template's id and filter, which is all that the merge steps read from the scene row.
		DynamicObject[] sceneDyoArr = warnSceneService.load("id,datafilter,warnobjtpl.id,warnobjtpl.datafilter",
				new QFilter[]{new QFilter("warnobjtpl", "!=", 0)});

		// 预警方案PkList
		List<Object> warnScenePkList = Arrays.stream(sceneDyoArr)
				.map(DataEntityBase::getPkValue)
				.collect(Collectors.toList());
		// 预警对象模板PkList
		List<Object> warnobjtplPkList = Arrays.stream(sceneDyoArr)
				.filter(dyo -> dyo.getDynamicObject("warnobjtpl") != null)
				.map(dyo -> dyo.getDynamicObject("warnobjtpl").getPkValue())
				.collect(Collectors.toList());

		// check预警方案是否设置了预警方案的条件字段
		DynamicObject[] warnSceneAdDyoArr = calFieldService.loadDynamicObjectArray(new QFilter[]{
				new QFilter("sourceid", "in", warnScenePkList),
				new QFilter("source", "=", "warnSceneAd")});
		// Keyed by sourceid, which for these rows is the scene id, so mergeWarnSceneAd can find
		// the scene's own condition field; a scene without one simply has no key.
		Map<Long, DynamicObject> warnSceneAdMap = dyoArrToMapByPk(warnSceneAdDyoArr);
		// check预警对象模板是否设置了预警对象的条件字段
		DynamicObject[] warnObjTplAdDyoArr = calFieldService.loadDynamicObjectArray(new QFilter[]{
				new QFilter("sourceid", "in", warnobjtplPkList),
				new QFilter("source", "=", "warnObjTplAd")});
		// Same lookup keyed by template id, so several scenes sharing one template all read the
		// same template field record.
		Map<Long, DynamicObject> warnObjTplAdMap = dyoArrToMapByPk(warnObjTplAdDyoArr);

		// Records from all scenes are gathered here and written together after the loop, in one
		// transaction; nothing is written inside the loop.
		List<DynamicObject> addSceneAdDyoList = new ArrayList<>(10);
		List<DynamicObject> copyJoinEntityDyoList = new ArrayList<>(10);
		List<DynamicObject> copyEntityRelDyoList = new ArrayList<>(10);

		for (DynamicObject sceneDyo : sceneDyoArr) {
			DynamicObject warnObjTplDyo = sceneDyo.getDynamicObject("warnobjtpl");
			// A skipped scene keeps its template reference unchanged, though it is still part of
			// the array saved below.
			if (warnObjTplDyo == null) {
				continue;
			}

			// 将预警对象模板中的过滤条件、运算条件、核心参与表及参与表关系并入预警方案

			// 升级datafilter
			mergeDataFilter(sceneDyo);

			// 处理方案的运算条件，即套用方案对象模板预警默认运算条件
			DynamicObject warnSceneAdDyo = mergeWarnSceneAd(sceneDyo, warnSceneAdMap, warnObjTplAdMap);
			// Null means the template has no condition field; otherwise the result is either a new
			// record or the scene's existing one changed in place, and both need saving.
			if (warnSceneAdDyo != null) {
				addSceneAdDyoList.add(warnSceneAdDyo);
			}

			// 模板参与表主键到复制后参与表主键的映射
			Map<Long, Long> oldNowPkMap = new HashMap<>(16);
			// 参与表复制模板中的参与表
			List<DynamicObject> entityJoinDyoList = copyCoreJoinEntity(sceneDyo, warnObjTplDyo, oldNowPkMap);
			// oldNowPkMap has just been filled by copyCoreJoinEntity, so that call must come
			// before copyEntityRelation; a fresh map per scene keeps each scene's copies apart
			// when several scenes share one template.
			copyJoinEntityDyoList.addAll(entityJoinDyoList);
			// 升级参与表关系
			List<DynamicObject> entityRelDyoList = copyEntityRelation(sceneDyo, warnObjTplDyo, oldNowPkMap);
			// The template reference is cleared next, only after all the steps above, because each
			// of them reads the template through sceneDyo.
			copyEntityRelDyoList.addAll(entityRelDyoList);

			// 方案取消预警对象模板的引用
			sceneDyo.set("warnobjtpl", 0L);
		}

		// 保存
		try (TXHandle txHandle = TX.required()) {
			// A failure in any save marks the whole transaction for rollback, is logged and is
			// rethrown, so the cleanup below does not run and upgrade fails.
			try {
				warnSceneService.save(sceneDyoArr);
				calFieldService.save(addSceneAdDyoList.toArray(new DynamicObject[0]));
				joinEntityService.save(copyJoinEntityDyoList.toArray(new DynamicObject[0]));
				entityRelService.save(copyEntityRelDyoList.toArray(new DynamicObject[0]));
			} catch (Exception exception) {
				txHandle.markRollback();
				LOGGER.error("upgrade warn_scene_tpl data error : ", exception);
				throw exception;
			}
		}

		// 清理 warnsceneentityrel 表中引用了 sourceid=0 参与表的脏数据
		cleanEntityRelDirtyData();

		LOGGER.info("end upgrade warn_scene_tpl data");
	}

	/**
	 * 清理升级后 warnsceneentityrel 表中脏数据
	 * <p>
	 * 将引用了 sourceid=0 参与表的预警方案参与表关系的 sourceid 置为 0。
	 * </p>
	 */
	private void cleanEntityRelDirtyData() {
		// 查询 warnscenejoinentity 表中 sourceid=0 的记录（脏数据标识）
		DynamicObject[] sourceIdZeroEntities = joinEntityService.load("id",
				new QFilter[]{new QFilter("sourceid", "=", 0)});

		// Join entities with sourceid 0 include those that copyCoreJoinEntity detached from a
		// scene because they matched a template core table; with none there is nothing to clean.
		if (sourceIdZeroEntities == null || sourceIdZeroEntities.length == 0) {
			LOGGER.info("cleanEntityRelDirtyData: no join entity with sourceid=0 found");
			return;
		}

		// 获取这些无效joinentity的pk列表
		List<Object> entityIds = Arrays.stream(sourceIdZeroEntities)
				.map(DataEntityBase::getPkValue)
				.collect(Collectors.toList());

		// 查询 warnsceneentityrel 表中 joinentityid 或 entityid 属于这些无效joinentity的脏数据
		QFilter joinEntityFilter = new QFilter("joinentityid", "in", entityIds);
		// A scene relation is dirty when either end, joinentityid or entityid, points at one of
		// those detached join entities; template relations are excluded by the source filter.
		QFilter entityFilter = new QFilter("entityid", "in", entityIds);
		DynamicObject[] dirtyRelEntities = entityRelService.loadDynamicObjectArray(new QFilter[]{
				new QFilter("source", "=", "warnscene"),
				joinEntityFilter.or(entityFilter)});

		if (dirtyRelEntities == null || dirtyRelEntities.length == 0) {
			LOGGER.info("cleanEntityRelDirtyData: no dirty entity relation found");
			return;
		}

		// 清理脏数据：将 sourceid 重置为 0
		for (DynamicObject relEntity : dirtyRelEntities) {
			// Relations are detached the same way as the join entities, by zeroing sourceid,
			// rather than deleted.
			relEntity.set("sourceid", 0L);
		}

		// Runs in its own transaction, opened after the main transaction block has closed; a
		// failure here is logged and rolled back.
		try (TXHandle txHandle = TX.required()) {
			try {
				entityRelService.save(dirtyRelEntities);
				LOGGER.info("cleanEntityRelDirtyData: cleaned {} dirty entity relation records", dirtyRelEntities.length);
			} catch (Exception exception) {
				txHandle.markRollback();
				LOGGER.error("cleanEntityRelDirtyData error: ", exception);
			}
		}
	}

	/**
	 * Builds the scene's relations from the template's relations. Each template relation is copied
	 * with source warnscene and the scene id, and its two ends are repointed to the copied core
	 * tables through oldNowPkMap. Ends not in the map, such as non-core template tables, keep
	 * their stored ids.
	 */
	private List<DynamicObject> copyEntityRelation(DynamicObject sceneDyo, DynamicObject warnObjTplDyo, Map<Long, Long> oldNowPkMap) {
		List<DynamicObject> copyEntityRelDyoList = new ArrayList<>(10);
		DynamicObject[] tplRelEntityDyoArr = entityRelService.loadDynamicObjectArray(new QFilter[]{
				new QFilter("sourceid", "=", warnObjTplDyo.getPkValue()),
				new QFilter("source", "=", "warnobjtpl")});
		for (DynamicObject tplRelEntityDyo : tplRelEntityDyoArr) {
			// Both ends are read as Long ids so they can be looked up in oldNowPkMap, which is
			// keyed by the template join-entity id.
			Long joinEntityPk = (Long) tplRelEntityDyo.getDynamicObject("joinentityid").getPkValue();
			Long entityPk = (Long) tplRelEntityDyo.getDynamicObject("entityid").getPkValue();
			// 复制关系
			DynamicObject copyRelEntityDyo = entityRelService.generateEmptyDynamicObject();
			// The copy starts from the template relation's properties, then source and sourceid
			// are overwritten so that the copy belongs to the scene.
			HRDynamicObjectUtils.copy(tplRelEntityDyo, copyRelEntityDyo);
			copyRelEntityDyo.set("source", "warnscene");
			copyRelEntityDyo.set("sourceid", sceneDyo.getPkValue());
			// 更新表引用关系
			Long nowJoinEntityPk = oldNowPkMap.get(joinEntityPk);
			if (nowJoinEntityPk != null) {
				// A bare join-entity object carrying only the new id is enough to set the
				// reference.
				DynamicObject entityDyo = joinEntityService.generateEmptyDynamicObject();
				entityDyo.set("id", nowJoinEntityPk);
				copyRelEntityDyo.set("joinentityid", entityDyo);
			}
			Long nowEntityPk = oldNowPkMap.get(entityPk);
			if (nowEntityPk != null) {
				DynamicObject entityDyo = joinEntityService.generateEmptyDynamicObject();
				entityDyo.set("id", nowEntityPk);
				copyRelEntityDyo.set("entityid", entityDyo);
			}
			copyEntityRelDyoList.add(copyRelEntityDyo);
		}

		// The scene's existing relations are loaded so that no copy duplicates a relation the
		// scene already has.
		DynamicObject[] sceneRelEntityDyoArr = entityRelService.loadDynamicObjectArray(new QFilter[]{
				new QFilter("sourceid", "=", sceneDyo.getPkValue()),
				new QFilter("source", "=", "warnscene")});

		// 复制数据移除掉原预警方案就有的
		for (DynamicObject sceneRelEntityDyo : sceneRelEntityDyoArr) {
			// The existing relation's entityid is compared after mapping, its joinentityid as
			// stored. Example: scene relation (joinentityid 5, entityid 100) with map {100→900}
			// removes a copied relation (5, 900).
			Long joinEntityPk = (Long) sceneRelEntityDyo.getDynamicObject("joinentityid").getPkValue();
			Long entityPk = (Long) sceneRelEntityDyo.getDynamicObject("entityid").getPkValue();
			if (oldNowPkMap.containsKey(entityPk)) {
				entityPk = oldNowPkMap.get(entityPk);
			}
			// All copies matching the pair are removed, not only the first.
			Iterator<DynamicObject> iterator = copyEntityRelDyoList.iterator();
			while (iterator.hasNext()) {
				DynamicObject next = iterator.next();
				if (Objects.equals(next.getDynamicObject("joinentityid").getPkValue(), joinEntityPk)
						&& Objects.equals(next.getDynamicObject("entityid").getPkValue(), entityPk)) {
					iterator.remove();
				}
			}
		}

		// 原预警方案中引用模板参与表的关系，entityid 改为指向复制后的参与表
		for (DynamicObject sceneRelEntityDyo : sceneRelEntityDyoArr) {
			// These repointed scene relations are added after the duplicate removal above, so that
			// removal never drops them.
			Long entityPk = (Long) sceneRelEntityDyo.getDynamicObject("entityid").getPkValue();
			if (oldNowPkMap.containsKey(entityPk)) {
				DynamicObject entityDyo = joinEntityService.generateEmptyDynamicObject();
				entityDyo.set("id", oldNowPkMap.get(entityPk));
				// 此处保留sceneRelEntityDyo在预警方案中自带的主键id
				sceneRelEntityDyo.set("entityid", entityDyo);
				copyEntityRelDyoList.add(sceneRelEntityDyo);
			}
		}
		// The returned list mixes new copies with modified existing scene relations, and upgrade
		// saves them together.
		return copyEntityRelDyoList;
	}

	/**
	 * Copies the template's core join entities into the scene and fills oldNowPkMap; it returns the
	 * copies and the scene's matching tables, detached, for saving. With no core tables it returns
	 * an empty list and leaves the map empty, so relation copying then keeps every template id.
	 */
	private List<DynamicObject> copyCoreJoinEntity(DynamicObject sceneDyo, DynamicObject warnObjTplDyo, Map<Long, Long> oldNowPkMap) {
		List<DynamicObject> copyJoinEntityDyoList = new ArrayList<>(10);
		DynamicObject[] joinEntityDyoArr = joinEntityService.loadDynamicObjectArray(new QFilter[]{
				new QFilter("sourceid", "=", warnObjTplDyo.getPkValue()),
				new QFilter("source", "=", "warnobjtpl"),
				new QFilter("iscore", "=", true)});
		if (joinEntityDyoArr == null || joinEntityDyoArr.length == 0) {
			return copyJoinEntityDyoList;
		}

		// 复制的参与表使用新生成的主键
		long[] pkArr = IDService.get().genLongIds(joinEntityDyoArr.length);

		// 用or拼接条件，一次查询出预警方案中与模板核心参与表相同的参与表
		QFilter existsQfilter = null;
		// Each table is matched on alias, long number and type together; the array is non-empty
		// here, so existsQfilter is always set once this loop ends.
		for (DynamicObject joinEntity : joinEntityDyoArr) {
			QFilter qFilter = new QFilter("entityalias", "=", joinEntity.getString("entityalias"))
					.and(new QFilter("longnumber", "=", joinEntity.getString("longnumber")))
					.and(new QFilter("type", "=", joinEntity.getString("type")));
			if (existsQfilter == null){
				existsQfilter = qFilter;
			} else {
				existsQfilter.or(qFilter);
			}
		}
		// Only the scene's own join entities are searched, so template tables and other scenes are
		// not affected.
		DynamicObject[] sceneEntityDyoArr = joinEntityService.load("entityalias,longnumber,type,sourceid",
				new QFilter[]{new QFilter("sourceid", "=", sceneDyo.getPkValue()),
						new QFilter("source", "=", "warnscene"),
						existsQfilter});

		// 清理历史参与表重复的sourceid
		for (DynamicObject dynamicObject : sceneEntityDyoArr) {
			// Matching scene tables are detached by zeroing sourceid rather than deleted, leaving
			// the copies as the scene's only tables with these keys; cleanEntityRelDirtyData later
			// detaches relations that still point at them.
			dynamicObject.set("sourceid", 0L);
		}
		// The detached tables are returned with the copies, so both are saved in the upgrade's
		// transaction.
		copyJoinEntityDyoList.addAll(Arrays.asList(sceneEntityDyoArr));

		// Copies lose the core flag and take the pre-generated id, so the map can be filled before
		// anything is saved. Example: template tables 11 and 12 with pkArr [901, 902] give the map
		// {11→901, 12→902}.
		for (int i = 0; i < joinEntityDyoArr.length; i++) {
			DynamicObject joinEntityDyo = joinEntityDyoArr[i];
			DynamicObject copyJoinEntityDyo = joinEntityService.generateEmptyDynamicObject();
			HRDynamicObjectUtils.copy(joinEntityDyo, copyJoinEntityDyo);
			copyJoinEntityDyo.set("source", "warnscene");
			copyJoinEntityDyo.set("sourceid", sceneDyo.getPkValue());
			copyJoinEntityDyo.set("iscore", false);
			long copyPk = pkArr[i];
			copyJoinEntityDyo.set("id", copyPk);
			oldNowPkMap.put((Long) joinEntityDyo.getPkValue(), copyPk);
			copyJoinEntityDyoList.add(copyJoinEntityDyo);
		}
		return copyJoinEntityDyoList;
	}

	/**
	 * 处理预警方案的运算条件，即套用方案对象模板预警默认运算条件
	 */
	private DynamicObject mergeWarnSceneAd(DynamicObject sceneDyo, Map<Long, DynamicObject> warnSceneAdMap, Map<Long, DynamicObject> warnObjTplAdMap) {
		DynamicObject warnObjTplDyo = sceneDyo.getDynamicObject("warnobjtpl");
		Long objTplPk = (Long) warnObjTplDyo.getPkValue();
		DynamicObject objTplAdDyo = warnObjTplAdMap.get(objTplPk);
		if (objTplAdDyo == null) {
			return null;
		}
		Long scenePk = (Long) sceneDyo.getPkValue();
		DynamicObject sceneAdDyo = warnSceneAdMap.get(scenePk);
		if (sceneAdDyo == null) {
			// 方案中未配置预警方案的预警条件字段，直接拷贝模板中的预警条件字段
			DynamicObject emptyAdDyo = calFieldService.generateEmptyDynamicObject();
			HRDynamicObjectUtils.copy(objTplAdDyo, emptyAdDyo);
			emptyAdDyo.set("sourceid", scenePk);
			emptyAdDyo.set("source", "warnSceneAd");
			emptyAdDyo.set("number", "AD_CONDITION_CAL_FIELD_NUMBER_warnSceneAd");
			return emptyAdDyo;
		}
		// 方案中有配置预警方案的预警条件字段，拼接表达式、实体字段实体引用、计算字段实体引用
		String sceneExpr = sceneAdDyo.getString("expr");
		String sceneViewExpr = sceneAdDyo.getString("viewexpr");
		String objTplExpr = objTplAdDyo.getString("expr");
		String objTplViewExpr = objTplAdDyo.getString("viewexpr");
		// The stored and the display expressions are each wrapped and joined with and, scene
		// first. Example: scene expr a > 1 and template expr b < 2 give (a > 1) and (b < 2).
		sceneAdDyo.set("expr", "(" + sceneExpr + ") and (" + objTplExpr + ")");
		sceneAdDyo.set("viewexpr", "(" + sceneViewExpr + ") and (" + objTplViewExpr + ")");
		LOGGER.info("mergeWarnSceneAd scenePk:{}, expr:{}", scenePk, sceneAdDyo.getString("expr"));

		DynamicObjectCollection sceneRefFieldEntry = sceneAdDyo.getDynamicObjectCollection("reffieldentry");
		DynamicObjectCollection objTplRefFieldEntry = objTplAdDyo.getDynamicObjectCollection("reffieldentry");
		// Existing references are collected by reftype: entity fields by alias and calculation
		// fields by the referenced record id, so template entries can be checked against them.
		List<String> refFieldAliasList = sceneRefFieldEntry.stream()
				.filter(entry -> entry.getString("reftype").equals("entityfield"))
				.map(dyo -> dyo.getString("reffieldalias"))
				.collect(Collectors.toList());
		List<Object> refCalFieldList = sceneRefFieldEntry.stream()
				.filter(entry -> entry.getString("reftype").equals("calfield"))
				.map(entry -> entry.getDynamicObject("refcalfield").getPkValue())
				.collect(Collectors.toList());

		for (DynamicObject entry : objTplRefFieldEntry) {
			// 判断实体字段实体、计算字段实体是否重复，重复的不重复添加
			String refType = entry.getString("reftype");
			if ("entityfield".equals(refType) && refFieldAliasList.contains(entry.getString("reffieldalias"))) {
				continue;
			}
			if ("calfield".equals(refType) && refCalFieldList.contains(entry.getDynamicObject("refcalfield").getPkValue())) {
				continue;
			}
			// Template entries of any other reftype, and those not already present, are copied
			// into the scene's collection as new rows, so the template keeps its own.
			HRDynamicObjectUtils.copy(entry, sceneRefFieldEntry.addNew());
		}
		return sceneAdDyo;
	}

	// 按来源对象主键（sourceid）建立映射
	private Map<Long, DynamicObject> dyoArrToMapByPk(DynamicObject[] dyoArr) {
		Map<Long, DynamicObject> sourceIdDyoMap;
		if (dyoArr != null) {
			// Each record is keyed by its sourceid; when two share one, the first in the array is
			// kept. A null array gives an empty map.
			sourceIdDyoMap = Arrays.stream(dyoArr)
					.collect(Collectors.toMap(dyo -> dyo.getLong("sourceid"), dyo -> dyo, (oldValue, newValue) -> oldValue));
		} else {
			sourceIdDyoMap = new HashMap<>(0);
		}
		return sourceIdDyoMap;
	}

	/**
	 * 拼接方案和预警模板的dataFilter
	 */
	private void mergeDataFilter(DynamicObject sceneDyo) {
		DynamicObject warnObjTplDyo = sceneDyo.getDynamicObject("warnobjtpl");
		String tplDataFilter = warnObjTplDyo.getString("datafilter");
		// Empty template filter keeps the scene filter; empty scene filter takes the template
		// string. A template that parses to no conditions keeps the scene filter, and a scene with
		// no conditions takes the template's. Only when both have conditions are they merged.
		if (HRStringUtils.isEmpty(tplDataFilter)) {
			return;
		}
		String sceneDataFilter = sceneDyo.getString("datafilter");
		if (HRStringUtils.isEmpty(sceneDataFilter)) {
			sceneDyo.set("datafilter", tplDataFilter);
			return;
		}

		RuleConditionInfo tplRuleConditionInfo = SerializationUtils.fromJsonString(tplDataFilter, RuleConditionInfo.class);
		if (CollectionUtils.isEmpty(tplRuleConditionInfo.getConditionList())) {
			return;
		}

		RuleConditionInfo sceneRuleConditionInfo = SerializationUtils.fromJsonString(sceneDataFilter, RuleConditionInfo.class);
		if (CollectionUtils.isEmpty(sceneRuleConditionInfo.getConditionList())) {
			sceneDyo.set("datafilter", tplDataFilter);
			return;
		}

		// 都不为空就拼接起来，重置name属性
		LOGGER.info("mergeDataFilter scenePk:{}, tplDataFilter:{}, sceneDataFilter:{}",
				sceneDyo.getPkValue(), tplDataFilter, sceneDataFilter);

		// 执行拼接逻辑
		RuleConditionInfo mergedConditionInfo = mergeRuleConditionInfo(sceneRuleConditionInfo, tplRuleConditionInfo);

		// 将合并后的结果转换为JSON字符串并设置到sceneDyo中
		String mergedDataFilter = SerializationUtils.toJsonString(mergedConditionInfo);
		LOGGER.info("mergeDataFilter scenePk:{}, mergedDataFilter:{}", sceneDyo.getPkValue(), mergedDataFilter);
		// The merged info is serialized back to JSON and replaces the scene's filter; the
		// template's filter is not changed.
		sceneDyo.set("datafilter", mergedDataFilter);
	}

	/**
	 * 将两个RuleConditionInfo对象合并
	 *
	 * @param first      方案的过滤条件
	 * @param second     模板的过滤条件
	 * @return 合并后的RuleConditionInfo对象
	 */
	private RuleConditionInfo mergeRuleConditionInfo(RuleConditionInfo first, RuleConditionInfo second) {
		// 创建结果对象
		RuleConditionInfo result = new RuleConditionInfo();

		// 合并conditionList
		List<ConditionInfo> firstConditionList = first.getConditionList();
		List<ConditionInfo> secondConditionList = second.getConditionList();

		// Null lists are treated as empty, so either side may lack conditions.
		if (firstConditionList == null) {
			firstConditionList = new ArrayList<>(10);
		}
		if (secondConditionList == null) {
			secondConditionList = new ArrayList<>(10);
		}

		// 计算firstConditionList中最大的index和name
		int maxIndex = -1;
		// maxIndex starts at -1, so an empty scene list makes template indices start at 0;
		// maxNameNum starts at 0, so template names then start at T01.
		int maxNameNum = 0;
		for (ConditionInfo condition : firstConditionList) {
			if (condition.getIndex() > maxIndex) {
				maxIndex = condition.getIndex();
			}
			// 从name中提取数字部分进行比较（如T01提取01，T02提取02等）
			int nameNum = extractNameNumber(condition.getName());
			if (nameNum > maxNameNum) {
				maxNameNum = nameNum;
			}
		}

		// 创建name映射表，用于记录secondConditionList中旧name到新name的映射
		Map<String, String> nameMapping = new HashMap<>(16);

		// 创建合并后的conditionList
		List<ConditionInfo> mergedConditionList = new ArrayList<>(10);

		// 添加first的conditionList元素（保持原值）
		for (ConditionInfo condition : firstConditionList) {
			// Scene conditions are copied unchanged, so the scene's own expression references stay
			// valid.
			mergedConditionList.add(copyConditionInfo(condition));
		}

		// 添加second的conditionList元素（重置index和name）
		int newIndex = maxIndex + 1;
		// Template conditions are numbered after the scene's. Example: scene T01 (index 0) and T03
		// (index 1) give maxIndex 1 and maxNameNum 3. Template T01 and T02 then become T04 at
		// index 2 and T05 at index 3, with nameMapping {T01→T04, T02→T05}.
		int newNameNum = maxNameNum + 1;
		for (ConditionInfo condition : secondConditionList) {
			ConditionInfo copiedCondition = copyConditionInfo(condition);
			String oldName = condition.getName();
			// %02d pads to two digits, as in T04; numbers of 100 and up print in full, as in T100.
			String newName = String.format("T%02d", newNameNum);
			copiedCondition.setIndex(newIndex);
			copiedCondition.setName(newName);
			// 记录旧name到新name的映射
			nameMapping.put(oldName, newName);
			mergedConditionList.add(copiedCondition);
			newIndex++;
			newNameNum++;
		}
		result.setConditionList(mergedConditionList);

		// 合并conditionExpressList
		List<ConditionExpressInfo> firstExpressList = first.getConditionExpressList();
		List<ConditionExpressInfo> secondExpressList = second.getConditionExpressList();

		if (firstExpressList == null) {
			firstExpressList = new ArrayList<>(10);
		}
		if (secondExpressList == null) {
			secondExpressList = new ArrayList<>(10);
		}

		// Expression entries are copied, not shared, so their brackets can be edited without
		// touching the parsed input objects.
		List<ConditionExpressInfo> mergedExpressList = new ArrayList<>(10);

		// 添加first的expressList元素（需要处理起始和结束的括号与逻辑关系）
		for (int i = 0; i < firstExpressList.size(); i++) {
			// The scene entries get one outer pair of brackets and the template entries another,
			// and the scene's last entry gets logical and to join the two groups. Example: a lone
			// scene entry with empty brackets gets left ' ( ', right ' )' and logical ' and ',
			// since it is both first and last.
			ConditionExpressInfo express = copyConditionExpressInfo(firstExpressList.get(i));
			// 处理first的第一个元素：在其leftBracket前添加"("
			if (i == 0) {
				String leftBracket = express.getLeftBracket();
				if (leftBracket == null) {
					leftBracket = "";
				}
				// 以空格开头：在最前面添加" ("
				if (leftBracket.startsWith(" ")) {
					// Only the leading-space check picks the prefix, so exactly one space
					// separates the new bracket from the existing text.
					express.setLeftBracket(" (" + leftBracket);
				} else {
					// 没有空格：在最前面添加" ( "
					express.setLeftBracket(" ( " + leftBracket);
				}
			}
			// 处理first的最后一个元素：在其rightBracket后添加")"，并设置logical为" and "
			if (i == firstExpressList.size() - 1) {
				// The last scene entry's logical is overwritten, replacing any connector it had,
				// because it now joins the template group.
				String rightBracket = express.getRightBracket();
				if (rightBracket == null) {
					rightBracket = "";
				}
				// 以空格结尾：在末尾添加")"
				if (rightBracket.endsWith(" ")) {
					express.setRightBracket(rightBracket + ")");
				} else {
					// 没有空格结尾：在末尾添加" )"
					express.setRightBracket(rightBracket + " )");
				}
				// 设置logical为" and "
				express.setLogical(" and ");
			}
			mergedExpressList.add(express);
		}

		// 添加second的expressList元素（需要处理起始和结束的括号）
		for (int i = 0; i < secondExpressList.size(); i++) {
			ConditionExpressInfo express = copyConditionExpressInfo(secondExpressList.get(i));
			// 更新name引用（根据nameMapping更新name字段）
			String oldName = express.getName();
			// Names missing from nameMapping are kept as they are, as for an entry naming a
			// condition absent from the template list.
			String newName = nameMapping.get(oldName);
			if (newName != null) {
				express.setName(newName);
			}
			// 处理second的第一个元素：在其leftBracket前添加"("
			if (i == 0) {
				String leftBracket = express.getLeftBracket();
				if (leftBracket == null) {
					leftBracket = "";
				}
				// 以空格开头：在最前面添加"("
				if (leftBracket.startsWith(" ")) {
					// The template group opens without a leading space, since the scene's last
					// logical already ends in one.
					express.setLeftBracket("(" + leftBracket);
				} else {
					// 没有空格：在最前面添加"( "
					express.setLeftBracket("( " + leftBracket);
				}
			}
			// 处理second的最后一个元素：在其rightBracket后添加")"
			if (i == secondExpressList.size() - 1) {
				String rightBracket = express.getRightBracket();
				if (rightBracket == null) {
					rightBracket = "";
				}
				// 以空格结尾：在末尾添加") "
				if (rightBracket.endsWith(" ")) {
					// The template group ends with a trailing space, matching the spacing of the
					// merged expression string below.
					express.setRightBracket(rightBracket + ") ");
				} else {
					// 没有空格结尾：在末尾添加" ) "
					express.setRightBracket(rightBracket + " ) ");
				}
			}
			mergedExpressList.add(express);
		}
		// An empty list gets no brackets; with an empty scene list, no and connector is added
		// between the groups.
		result.setConditionExpressList(mergedExpressList);

		// 合并conditionExpressStr
		String firstExpressStr = first.getConditionExpressStr();
		String secondExpressStr = second.getConditionExpressStr();

		// 处理空值情况
		if (firstExpressStr == null) {
			firstExpressStr = "";
		}
		if (secondExpressStr == null) {
			secondExpressStr = "";
		}

		// 根据nameMapping替换second表达式字符串中的name
		if (!nameMapping.isEmpty()) {
			// 使用正则表达式一次性替换所有匹配的name
			String patternStr = nameMapping.keySet().stream()
					.map(Pattern::quote)
					.collect(Collectors.joining("|"));
			// Names are quoted, so any regex characters in them match literally. Example with
			// {T01→T04, T02→T05}: ' T01 and T02 ' becomes ' T04 and T05 '.
			Matcher matcher = Pattern.compile(patternStr).matcher(secondExpressStr);
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				String replacement = nameMapping.getOrDefault(matcher.group(), matcher.group());
				// 单次扫描替换，已替换的新name不会被再次替换
				matcher.appendReplacement(sb, replacement);
			}
			matcher.appendTail(sb);
			secondExpressStr = sb.toString();
		}

		// 只有当两个表达式都不为空时才进行合并
		if (HRStringUtils.isNotEmpty(firstExpressStr.trim()) && HRStringUtils.isNotEmpty(secondExpressStr.trim())) {
			// 使用模板构建合并后的表达式字符串
			String mergedExpressStr = String.format(" ( %s ) and ( %s ) ", firstExpressStr.trim(), secondExpressStr.trim());
			// Example: scene ' T01 or T03 ' and template ' T01 and T02 ' give ' ( T01 or T03 ) and
			// ( T04 and T05 ) '. When either string is blank, the result's expression string is
			// not set at all.
			result.setConditionExpressStr(mergedExpressStr);
		}
		// The expression type is set to 2 whatever the types of the inputs.
		result.setConditionExpressType("2");
		return result;
	}

	/**
	 * 从name字符串中提取数字部分
	 *
	 * @param name  条件名称，如"T01"、"T02"等
	 * @return 提取的数字，如果提取失败返回0
	 */
	private int extractNameNumber(String name) {
		// Null or one-character names give 0, as do names whose tail is not an integer, such as
		// 'Tx'; 'T07' gives 7.
		if (name == null || name.length() < 2) {
			return 0;
		}
		try {
			// 假设name格式为"T01"、"T02"等，提取从索引1开始的数字部分
			return Integer.parseInt(name.substring(1));
		} catch (NumberFormatException e) {
			// 如果提取失败，返回0
			return 0;
		}
	}

	/**
	 * 复制ConditionInfo对象
	 *
	 * @param source 源对象
	 * @return 复制后的对象
	 */
	private ConditionInfo copyConditionInfo(ConditionInfo source) {
		// Copied field by field so the merged list shares no ConditionInfo objects with the parsed
		// inputs; properties not listed here are not carried over.
		ConditionInfo target = new ConditionInfo();
		target.setIndex(source.getIndex());
		target.setName(source.getName());
		target.setDisplayParam(source.getDisplayParam());
		target.setParam(source.getParam());
		target.setParamType(source.getParamType());
		target.setTarget(source.isTarget());
		target.setOperators(source.getOperators());
		target.setBaseDataNumber(source.getBaseDataNumber());
		target.setValueType(source.getValueType());
		target.setDisplayValue(source.getDisplayValue());
		target.setValue(source.getValue());
		target.setValueDataType(source.getValueDataType());
		target.setObjectId(source.getObjectId());
		target.setObjectNumber(source.getObjectNumber());
		return target;
	}

	/**
	 * 复制ConditionExpressInfo对象
	 *
	 * @param source 源对象
	 * @return 复制后的对象
	 */
	private ConditionExpressInfo copyConditionExpressInfo(ConditionExpressInfo source) {
		// Only name, logical and the two brackets are copied, which is everything the merge reads
		// or rewrites.
		ConditionExpressInfo target = new ConditionExpressInfo();
		target.setName(source.getName());
		target.setLogical(source.getLogical());
		target.setLeftBracket(source.getLeftBracket());
		target.setRightBracket(source.getRightBracket());
		return target;
	}
}
