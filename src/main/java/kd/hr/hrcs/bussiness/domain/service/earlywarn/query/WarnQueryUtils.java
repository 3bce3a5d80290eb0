/*
 * Builds and runs the report query behind one early-warning scheme, then post-processes the
 * resulting DataSet. The scheme row is loaded from hrcs_warnscheme, and its warntype picks how the
 * query context is built: a single-entity path for "bizobj", or a multi-entity scene path for
 * every other value. buildWarnQueryContext also writes multi-language field settings, table keys
 * and the sort order back into the EarlyWarnContext. queryDataByWarnSchemeId then reads those
 * values to fill user calculated fields, map plugin field aliases and load or copy multi-language
 * columns. For scene schemes the caller must already have put the full query field list into the
 * EarlyWarnContext, because the scene path narrows that list rather than loading it.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.ReportQueryService;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.enums.FilterOperatorEnum;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.PluginFieldCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnSchemeService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.WarnCalcFieldService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation.ReceiverPreRelationProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.query.function.PluginFieldAliasChangeFunction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.query.function.UserCalcFieldMap;
import kd.hr.hrcs.common.constants.earlywarn.WarnObjTplConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarnSceneFieldConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarnSchemeFieldConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarningConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarningSceneConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnBaseConditionReturnVo;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldConfVO;
import kd.hr.hrcs.common.util.earlywarn.WarnComplexObjTransferUtil;
import kd.hr.hrcs.common.util.earlywarn.WarnFilterUtils;

import org.apache.commons.collections.CollectionUtils;

public class WarnQueryUtils implements WarningConstants, WarnObjTplConstants, WarnSceneFieldConstants,
        WarningSceneConstants, WarnSchemeFieldConstants {
    private static final Log LOGGER = LogFactory.getLog(WarnQueryUtils.class);
    /**
     * One shared helper bound to the hrcs_warnscheme entity; every method here loads the scheme
     * row through it by primary key.
     */
    private static final HRBaseServiceHelper SCHEME_HELPER = new HRBaseServiceHelper("hrcs_warnscheme");

    /**
     * Passes -1 for both start and limit straight through to ReportQueryService.queryDataSet, the
     * same pair the count query uses, so no page is chosen here.
     */
    @ExcludeFromJacocoGeneratedReport
    public static Optional<DataSet> queryDataByWarnSchemeId(EarlyWarnContext context, long schemeId) {
        return queryDataByWarnSchemeId(context, schemeId, -1, -1);
    }

    /**
     * Runs in a fixed order: build the context, query, load the scheme, fill user calculated
     * fields for "scene" schemes, map plugin field aliases, then handle multi-language columns.
     * Building the context also sets the multi-language lists on context that the last step reads,
     * so it must come first. A missing scheme row raises KDBizException and is never reported as
     * an empty Optional.
     */
    @ExcludeFromJacocoGeneratedReport
    public static Optional<DataSet> queryDataByWarnSchemeId(EarlyWarnContext context, long schemeId, int start, int limit) {
        //这里context是外面传进来的对象
        HRComplexObjContext complexObjContext = buildWarnQueryContext(context, schemeId, false);
        LOGGER.info("queryDataByWarnSchemeId_WarnQuery_context_is={}", complexObjContext);
        DataSet dataSet = new ReportQueryService(complexObjContext).queryDataSet(start, limit);
        // buildWarnQueryContext has already loaded this row but does not return it, so it is
        // loaded again here to read warntype.
        DynamicObject schemeDy = SCHEME_HELPER.loadSingle(schemeId);
        if (schemeDy == null) {
            LOGGER.error("schemeId_get_null_DynamicObj, schemeId={}", schemeId);
            throw new KDBizException("schemeId get null DynamicObj");
        }
        String warnType = schemeDy.getString("warntype");
        // Exact match on "scene": bizobj schemes never get user calculated field filling, and
        // neither does any other warntype value, even though such values also took the scene path
        // when the context was built.
        if ("scene".equals(warnType)) {
            dataSet = initUserCache(dataSet, schemeDy, complexObjContext);
        }
        //先处理插件字段
        dataSet = reconvertPluginFieldAlias(dataSet, complexObjContext);
        //处理多语言字段
        if (CollectionUtils.isNotEmpty(context.getWarnMultiLangFieldInfoVoList())) {
            // With isLoadMultiData, the loader reloads the values for every selected language key.
            // Otherwise the copy function runs only when language keys were selected. If neither
            // applies, the DataSet passes through unchanged.
            if (context.isLoadMultiData()) {
                List<String> allSelLangKeys = context.getAllSelLangKeys();
                MultiLangFieldLoader multiLangFieldLoader = new MultiLangFieldLoader(allSelLangKeys);
                dataSet = multiLangFieldLoader.reloadSpecialField(dataSet, context.getWarnMultiLangFieldInfoVoList());
            } else if (CollectionUtils.isNotEmpty(context.getAllSelLangKeys())) {
                //只加载默认语言的值：那需要去掉后缀
                CopyMultiFieldMapFunction mapFunction = new CopyMultiFieldMapFunction(dataSet.getRowMeta(), context.getAllSelLangKeys(), context.getWarnMultiLangFieldInfoVoList());
                dataSet = dataSet.map(mapFunction).copy();
            }
        }
        // Always present; every failure above is thrown rather than turned into an empty result.
        return Optional.of(dataSet);
    }

    /**
     * Only field infos whose field type is "5" are handled; with none, the DataSet is returned
     * untouched and no preload runs. The preload is handed a copy, which leaves the original
     * DataSet free to be mapped below with UserCalcFieldMap.
     */
    @ExcludeFromJacocoGeneratedReport
    private static DataSet initUserCache(DataSet dataSet, DynamicObject schemeDy, HRComplexObjContext context) {
        List<HRComplexObjFieldInfo> fieldInfoList = context.getComplexObjFieldInfoList();

        List<HRComplexObjFieldInfo> calcFieldList = Lists.newArrayListWithExpectedSize(fieldInfoList.size());
        for (HRComplexObjFieldInfo fieldInfo : fieldInfoList) {
            if ("5".equals(fieldInfo.getFieldType())) {
                calcFieldList.add(fieldInfo);
            }
        }
        if (CollectionUtils.isEmpty(calcFieldList)) {
            return dataSet;
        }
        //调用预加载
        ReceiverPreRelationProcessor.getInstance().parseUsersList(dataSet.copy(), schemeDy, calcFieldList);
        List<HRComplexObjJoinRelation> joinRelationList = context.getJoinRelationList();

        // Maps each join relation's related entity number to its alias for UserCalcFieldMap; if
        // two relations share an entity number, the later one's alias wins.
        Map<String, String> relEntityMap = Maps.newHashMapWithExpectedSize(joinRelationList.size());
        for (HRComplexObjJoinRelation complexObjJoinRelation : joinRelationList) {
            relEntityMap.put(complexObjJoinRelation.getRelEntityNumber(), complexObjJoinRelation.getRelEntityAlias());
        }
        //赋值
        dataSet = dataSet.map(new UserCalcFieldMap(calcFieldList, dataSet.getRowMeta(), context.getEntityNumber(),
                relEntityMap, fieldInfoList, context));
        return dataSet;
    }

    /**
     * Builds the context with isCount set, so no sort fields are set, but the multi-language
     * settings are still written into context. The count covers the raw query only; none of the
     * DataSet post-processing is applied.
     */
    @ExcludeFromJacocoGeneratedReport
    public static long queryDataCountByWarnSchemeId(EarlyWarnContext context, long schemeId) {
        HRComplexObjContext complexObjContext = buildWarnQueryContext(context, schemeId, true);
        LOGGER.info("queryDataCountByWarnSchemeId_WarnQuery_context_is={}", complexObjContext);
        return new ReportQueryService(complexObjContext).queryDataCount(-1, -1);
    }

    /**
     * Throws KDBizException when the scheme id loads nothing. After picking a path,
     * EntityQueryFieldTransfer fills tablePk and returns the multi-language field settings, and
     * both are stored on the warn context for the later DataSet steps.
     */
    @ExcludeFromJacocoGeneratedReport
    private static HRComplexObjContext buildWarnQueryContext(EarlyWarnContext context, long schemeId, boolean isCount) {
        DynamicObject schemeDy = SCHEME_HELPER.loadSingle(schemeId);
        if (schemeDy == null) {
            LOGGER.error("schemeId_get_null_DynamicObj");
            throw new KDBizException("schemeId get null DynamicObj");
        }
        String warnType = schemeDy.getString("warntype");
        HRComplexObjContext complexObjContext;
        // Only the exact string "bizobj" takes the business object path; any other warntype,
        // including null, is built as a scene.
        if ("bizobj".equals(warnType)) {
            complexObjContext = getBizObjContext(schemeDy);
        } else {
            complexObjContext = getSceneContext(schemeDy, context);
        }
        EntityQueryFieldTransfer entityQueryFieldTransfer = new EntityQueryFieldTransfer(complexObjContext);
        Map<String, String> tablePk = new HashMap<>(16);
        List<WarnMultiFieldConfVO> warnMultiFieldConfVoList = entityQueryFieldTransfer.transfer(tablePk);
        context.setAllTablePk4MulLang(tablePk);
        context.setWarnMultiLangFieldInfoVoList(warnMultiFieldConfVoList);
        if (!isCount) {
            String[] dataOrderFields = setSortFieldInfo(complexObjContext, schemeDy);
            // When no sort field survives, the dataOrderFields already on context are left as they
            // were rather than cleared.
            if (dataOrderFields.length > 0) {
                context.setDataOrderFields(dataOrderFields);
            }
        }
        return complexObjContext;
    }

    /**
     * 场景扫描的查询上下⽂
     */
    private static HRComplexObjContext getSceneContext(DynamicObject schemeDy, EarlyWarnContext warnContext) {
        DynamicObject sceneDy = schemeDy.getDynamicObject("warnscene");
        if (sceneDy == null) {
            LOGGER.error("warnType_is_scene_but_sceneDy_is_null");
            throw new KDBizException("warnType_is_scene_but_sceneDy_is_null");
        }
        WarningSceneService sceneService = WarningSceneService.getInstance();
        WarnCalcFieldService calcFieldService = WarnCalcFieldService.getInstance();
        //从"预警对象"entity 的"接入实体"childen 中获取要查询的对象
        List<WarnJoinEntityBo> joinEntities = sceneService.queryAllJoinEntitiesAndAssemble(sceneDy);
        List<WarnCalFieldBo> warnCalFieldList = calcFieldService.loadSceneAllFieldCalFieldsBySourceId(sceneDy);

        List<WarnQueryFieldBo> queryFields = getWarnSchemeUseQueryFields(schemeDy, warnContext, warnCalFieldList);
        //从"预警对象"的"实体关系"获取中获取表关系
        List<WarnEntityRelationBo> entityRelations = sceneService.queryAllEntityRelationsAndAssemble(sceneDy);
        // Returns the same list object it was given, pruned in place, so calFieldBos and
        // warnCalFieldList refer to one list from here on.
        List<WarnCalFieldBo> calFieldBos = removeCalFieldWithoutQueryField(queryFields, warnCalFieldList);
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(3);
        //获取聚合计算字段
        List<WarnCalFieldBo> adConditions = Lists.newArrayListWithExpectedSize(2);
        adConditions.addAll(WarnCalcFieldService.getInstance().loadSceneADConditionCalFieldsForBo(sceneDy));
        // Each aggregate condition field yields its own filter. When the scene has no calculated
        // field list (null), those filters are still added, but the fields themselves are not
        // passed on to the context.
        if (!adConditions.isEmpty()) {
            for (WarnCalFieldBo adCondition : adConditions) {
                //聚合计算字段对应的聚合过滤,对应过滤条件
                qFilters.add(WarnQFilterBuildUtils.getWarnAdConditionQFilter(adCondition));
            }
            if (calFieldBos != null) {
                calFieldBos.addAll(adConditions);
            }

        }
        String dataFilterStr = sceneDy.getString("datafilter");
        //数据筛选配置对应的qfilter
        QFilter dataQFilter = WarnQFilterBuildUtils.getWarnDataFilterQFilters(dataFilterStr, joinEntities, queryFields);
        if (dataQFilter != null) {
            qFilters.add(dataQFilter);
        }
        //收件人设定 ⽅案范围设定  新的基础条件
        String baseConditionStr = schemeDy.getString("basecondition");
        //方案计算条件
        qFilters.add(WarnQFilterBuildUtils.getWarnSchemeMustConditionQFilter(schemeDy));
        //插件字段
        List<PluginFieldCommonBo> pluginFields = getPluginFields(calFieldBos);

        // getPluginFields above has already removed every entry with confWay "2" from calFieldBos,
        // so those fields reach the context only as plugin fields, under their prefixed alias.
        setNewSchemeBaseConditionQFilterData(queryFields, qFilters, baseConditionStr);

        return WarnComplexObjTransferUtil.transferToComplexObjContext(joinEntities, queryFields, entityRelations, calFieldBos, qFilters, pluginFields);
    }

    /**
     * Gathers every alias the scheme needs. Sources are the message config references, message
     * table data lines, permission entries (when the scene has permrc), and the aliases referenced
     * by calculated fields. Multi-language suffixes are then stripped, receiver user aliases are
     * added, and an "id" alias is added for each entity path. The result keeps only those entries
     * of the context's preloaded field list, so that list must already be set on warnContext.
     */
    private static List<WarnQueryFieldBo> getWarnSchemeUseQueryFields(DynamicObject schemeDy, EarlyWarnContext warnContext, List<WarnCalFieldBo> warnCalFieldList) {
        //根据提前获取的全部字段数据进行过滤
        List<WarnQueryFieldBo> queryFields = warnContext.getWarnQueryFieldList();
        //所有需要使用到的字段(包含用户中计算字段)
        Set<String> allUseQueryFieldAlias = new HashSet<>(16);
        //主题配置: 主题配置中引用的字段(排除预警信息相关字段)
        DynamicObject[] schemeMsgConfDys = WarnSchemeService.getSchemeMsgConfDys(new Object[]{schemeDy.getPkValue()});
        for (DynamicObject schemeMsgConfDy : schemeMsgConfDys) {
            allUseQueryFieldAlias.addAll(WarnSchemeService.getMsgConfigRefFieldAlias(schemeMsgConfDy));
        }
        //信息表: 所用到的字段
        DynamicObject[] warnMsgTableArr = WarnSchemeService.queryMsgTableCollection(schemeDy.getLong("id"), "hrcs_warnscheme");
        for (DynamicObject tableDy : warnMsgTableArr) {
            // Drops only the first '#', wherever it sits: "#a.name" becomes "a.name".
            allUseQueryFieldAlias.add(tableDy.getString("dataline").replaceFirst("#", ""));
        }
        //权限过滤即为操作化字段
        DynamicObject sceneRef = schemeDy.getDynamicObject("warnscene");
        // Permission entries are read only when the referenced scene has permrc set. The entry
        // field alias column of that scene is queried by id, and non-empty aliases are added.
        if (sceneRef != null && sceneRef.getBoolean("permrc")) {
            HRBaseServiceHelper sceneHelper = new HRBaseServiceHelper("hrcs_warnscene");
            QFilter sceneFilter = new QFilter("id", "=", sceneRef.getPkValue());
            String selectFields = "warnrcpermentryentity.fieldalias";
            DynamicObjectCollection permRows = sceneHelper.queryOriginalCollection(selectFields, new QFilter[]{sceneFilter});
            if (permRows != null) {
                for (DynamicObject row : permRows) {
                    String fieldAlias = row.getString(selectFields);
                    if (HRStringUtils.isNotEmpty(fieldAlias)) {
                        allUseQueryFieldAlias.add(fieldAlias);
                    }
                }
            }
        }
        //用户中计算字段引用字段
        if (warnCalFieldList != null) {
            for (WarnCalFieldBo warnCalFieldBo : warnCalFieldList) {
                List<String> refEntityFields = warnCalFieldBo.getRefEntityFields();
                allUseQueryFieldAlias.addAll(refEntityFields);
            }
        }
        // 多语言字段需要去掉后缀重新匹配
        allUseQueryFieldAlias = WarnSchemeService.removeFieldAliasMultiLocalSuffix(allUseQueryFieldAlias);
        //收件人设定 人员设定:操作化字段
        DynamicObjectCollection rcRelationDys = schemeDy.getDynamicObjectCollection("rcrelationentryentity");
        // Added after the suffix stripping above, so receiver user aliases are matched exactly as
        // stored.
        for (DynamicObject rcRelationDy : rcRelationDys) {
            allUseQueryFieldAlias.add(rcRelationDy.getString("rcuser"));
        }
        //加上入参需要的id 字段
        Set<String> idFieldAliasSet = getIdFieldAliasSet(allUseQueryFieldAlias);
        // Ensures each referenced entity path also loads its id column, plus the root "id"; see
        // getIdFieldAliasSet.
        allUseQueryFieldAlias.addAll(idFieldAliasSet);
        //只查询必要的字段
        Set<String> finalAllUseQueryFieldAlias = allUseQueryFieldAlias;
        // allUseQueryFieldAlias was reassigned above, so the lambda reads the effectively final
        // copy. Entries with a null alias are dropped, and the preloaded list's order is kept.
        return queryFields.stream()
                .filter(queryField -> queryField.getFieldAlias() != null)
                .filter(queryField -> finalAllUseQueryFieldAlias.contains(queryField.getFieldAlias()))
                .collect(Collectors.toList());
    }

    /**
     * Always contains "id"; for every alias with at least two dot-separated parts, the last part
     * is swapped for "id". For example, "a.b.name" gives "a.b.id", while "name" and "a." (which
     * splits into one part) add nothing. ".x" splits into two parts and gives ".id".
     */
    private static Set<String> getIdFieldAliasSet(Set<String> allUseQueryFieldAlias) {
        Set<String> idFieldAliasSet = new HashSet<>(16);
        idFieldAliasSet.add("id");
        for (String useQueryFieldAlias : allUseQueryFieldAlias) {
            String[] split = useQueryFieldAlias.split("\\.");
            if (split.length < 2) {
                continue;
            }
            int lastDotIdx = useQueryFieldAlias.lastIndexOf('.');
            String idFieldAlias = useQueryFieldAlias.substring(0, lastDotIdx + 1) + "id";
            idFieldAliasSet.add(idFieldAlias);
        }
        return idFieldAliasSet;
    }

    /**
     * 业务对象的查询上下⽂
     */
    @ExcludeFromJacocoGeneratedReport
    private static HRComplexObjContext getBizObjContext(DynamicObject schemeDy) {
        DynamicObject bizObjDy = schemeDy.getDynamicObject("warnbizobj");
        if (bizObjDy == null) {
            LOGGER.error("warnType_is_bizObj_but_bizObjDy_is_null");
            throw new KDBizException("warnType_is_bizObj_but_bizObjDy_is_null");
        }
        String entityNumber = String.valueOf(bizObjDy.getPkValue());
        //组装入⼘所需的实体信息
        WarnJoinEntityBo entityCommonBo = WarnSchemeService.getBizObjJoinEntityBo(entityNumber);
        FieldDefineService service = new FieldDefineService();
        service.setShowHRPersonQuery(true);
        //获取所有的字段
        List<FieldTreeNode> entityAllFields = service.getEntityAllFields(Lists.newArrayList(entityCommonBo), null, false);
        //涉及到查询的字段
        List<WarnQueryFieldBo> queryFields = WarnSchemeService.transFieldTreeNodeToQueryField(entityAllFields);
        AnalyseObjectUtil.setFieldControlType(queryFields);
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(3);
        //方案计算条件
        qFilters.add(WarnQFilterBuildUtils.getWarnSchemeMustConditionQFilter(schemeDy));
        //数据筛选配置对应的qfilter
        String dataFilterStr = schemeDy.getString("datafilter");
        // Computed before queryFields is narrowed below, so the filter may refer to fields that
        // end up outside the queried set.
        QFilter dataQFilter = WarnQFilterBuildUtils.getWarnDataFilterQFilters(dataFilterStr, Lists.newArrayList(entityCommonBo), queryFields);
        //对应的信息表查询这些字段
        DynamicObject[] warnMsgTableArr = WarnSchemeService.queryMsgTableCollection(schemeDy.getLong("id"), "hrcs_warnscheme");
        Set<String> queryFieldAliasSet = Sets.newHashSetWithExpectedSize(warnMsgTableArr.length);
        for (DynamicObject tableDy : warnMsgTableArr) {
            queryFieldAliasSet.add(tableDy.getString("dataline").replaceFirst("#", ""));
        }
        //收件人设定:操作化字段
        DynamicObjectCollection rcRelationDys = schemeDy.getDynamicObjectCollection("rcrelationentryentity");
        for (DynamicObject rcRelationDy : rcRelationDys) {
            queryFieldAliasSet.add(rcRelationDy.getString("rcuser"));
        }
        //主题配置: 主题配置中引用的字段(排除预警信息相关字段)
        DynamicObject[] schemeMsgConfDys = WarnSchemeService.getSchemeMsgConfDys(new Object[]{schemeDy.getPkValue()});
        for (DynamicObject schemeMsgConfDy : schemeMsgConfDys) {
            queryFieldAliasSet.addAll(WarnSchemeService.getMsgConfigRefFieldAlias(schemeMsgConfDy));
        }

        // Keeps only fields named by the message table, receiver settings or message config; a
        // field listed nowhere there is not queried even if the data filter uses it.
        queryFields = queryFields.stream()
                .filter(queryFieldBo -> queryFieldAliasSet.contains(queryFieldBo.getFieldAlias()))
                .collect(Collectors.toList());
        if (dataQFilter != null) {
            qFilters.add(dataQFilter);
        }
        //获取聚合计算字段
        WarnCalcFieldService calcFieldService = WarnCalcFieldService.getInstance();
        List<WarnCalFieldBo> adCalFields = calcFieldService.loadAllSchemeCalFieldsForBo(schemeDy);
        //增加聚合条件 聚合计算字段对应的聚合过滤,对应过滤条件
        if (adCalFields != null && !adCalFields.isEmpty()) {
            // Only the first scheme calculated field yields an aggregate filter, while the whole
            // list is still passed to the context as calculated fields.
            qFilters.add(WarnQFilterBuildUtils.getWarnAdConditionQFilter(adCalFields.get(0)));
        }
        // One entity, an empty relation list and null plugin fields, since this path builds no
        // plugin fields.
        return WarnComplexObjTransferUtil.transferToComplexObjContext(Lists.newArrayList(entityCommonBo),
                queryFields, Lists.newArrayListWithExpectedSize(0), adCalFields, qFilters, null);
    }

    @ExcludeFromJacocoGeneratedReport
    private static void setNewSchemeBaseConditionQFilterData(List<WarnQueryFieldBo> queryFields, List<QFilter> qFilters, String baseConditionStr) {
        if (HRStringUtils.isNotEmpty(baseConditionStr)) {
            WarnBaseConditionReturnVo baseConditionInfo = SerializationUtils.fromJsonString(baseConditionStr, WarnBaseConditionReturnVo.class);
            QFilter baseQFilter = QFilter.of("1=1", new Object[0]);
            List<WarnBaseConditionBo> baseConditionBos = baseConditionInfo.getBaseConditionBos();
            boolean addBaseQFilter = false;
            //不需要值的 可以为空值
            List<String> notNeedValue = Arrays.stream(FilterOperatorEnum.values())
                    .filter(filterOperatorEnum -> !filterOperatorEnum.isNeedValue())
                    .map(FilterOperatorEnum::getValue)
                    .collect(Collectors.toList());
            // A condition counts when it has a non-empty select value or its operator is one that
            // needs no value; all others are skipped silently.
            for (WarnBaseConditionBo baseConditionBo : baseConditionBos) {
                String selectValue = baseConditionBo.getSelectValue();
                if (HRStringUtils.isNotEmpty(selectValue) || notNeedValue.contains(baseConditionBo.getOperator())) {
                    addBaseQFilter = true;
                    baseQFilter.and(WarnFilterUtils.condition2QFilter(baseConditionBo, queryFields));
                }
            }
            if (addBaseQFilter) {
                qFilters.add(baseQFilter);
            }
        }
    }

    @ExcludeFromJacocoGeneratedReport
    private static String[] setSortFieldInfo(HRComplexObjContext context, DynamicObject schemeDy) {
        List<DynamicObject> schemeMsgTableDyList = WarnSchemeService.getSchemeMsgTableDyList(schemeDy.getPkValue());
        LOGGER.info("WarnQueryUtils_getSchemeMsgTableDyList_size_={}", schemeMsgTableDyList.size());
        List<String> orderFields = Lists.newArrayListWithExpectedSize(schemeMsgTableDyList.size());
        if (!schemeMsgTableDyList.isEmpty()) {
            List<SortFieldInfo> sortFieldInfoList = Lists.newArrayListWithExpectedSize(schemeMsgTableDyList.size());
            List<HRComplexObjFieldInfo> fieldInfoList = context.getComplexObjFieldInfoList();
            Map<String, HRComplexObjFieldInfo> fieldInfoMap = Maps.newHashMapWithExpectedSize(fieldInfoList.size());
            for (HRComplexObjFieldInfo fieldInfo : fieldInfoList) {
                // If two field infos share an alias, the later one is used for the data type.
                fieldInfoMap.put(fieldInfo.getAlias(), fieldInfo);
            }
            for (int rowIndex = 0; rowIndex < schemeMsgTableDyList.size(); rowIndex++) {
                DynamicObject msgTableDy = schemeMsgTableDyList.get(rowIndex);
                String dataLine = msgTableDy.getString("dataline");
                String seqLine = msgTableDy.getString("seqrule");
                if ("1".equals(seqLine)) {
                    continue;
                }
                if ("2".equals(seqLine) || "3".equals(seqLine)) {
                    dataLine = dataLine.replaceFirst("#", "");
                } else {
                    LOGGER.error("sort_field_order_value_error,fieldAlias={},order={}", dataLine, seqLine);
                    continue;
                }
                HRComplexObjFieldInfo fieldInfo = fieldInfoMap.get(dataLine);
                if (fieldInfo == null) {
                    LOGGER.error("sort_field_is_not_in_query_field_error,fieldAlias={}", dataLine);
                    continue;
                }
                SortFieldInfo sortFieldInfo = new SortFieldInfo();
                sortFieldInfo.setFieldAlias(dataLine);
                if ("2".equals(seqLine)) {
                    sortFieldInfo.setSortord(SortFieldInfo.SORTORD_ASC);
                } else {
                    sortFieldInfo.setSortord(SortFieldInfo.SORTORD_DESC);
                }
                sortFieldInfo.setDataType(fieldInfo.getDataType());
                sortFieldInfo.setDependSort(false);
                // seq is the row index, not a running count, so skipped rows leave gaps in the
                // sequence.
                sortFieldInfo.setSeq(rowIndex);
                sortFieldInfoList.add(sortFieldInfo);

                // Each order string is the alias, a space and the sortord value chosen above, and
                // is returned for the EarlyWarnContext.
                orderFields.add(dataLine + " " + sortFieldInfo.getSortord());
            }
            // Set whenever the scheme has message table rows, even if every row was skipped and
            // the list is empty.
            context.setSortFieldInfoList(sortFieldInfoList);
        }
        return orderFields.toArray(new String[0]);
    }

    /**
     * 删除依赖关系有问题的字段
     */
    @ExcludeFromJacocoGeneratedReport
    private static List<WarnCalFieldBo> removeCalFieldWithoutQueryField(List<WarnQueryFieldBo> queryFieldBos, List<WarnCalFieldBo> calFieldBos) {
        if (calFieldBos == null || calFieldBos.isEmpty()) {
            return calFieldBos;
        }
        Set<String> queryFieldAliasSet = queryFieldBos.stream().map(QueryFieldCommonBo::getFieldAlias).collect(Collectors.toSet());
        Iterator<WarnCalFieldBo> iterator = calFieldBos.iterator();
        while (iterator.hasNext()) {
            WarnCalFieldBo calFieldBo = iterator.next();
            removeCalFieldRefFieldError(iterator, calFieldBo, queryFieldAliasSet);
        }
        return calFieldBos;
    }

    @ExcludeFromJacocoGeneratedReport
    private static boolean removeCalFieldRefFieldError(Iterator<WarnCalFieldBo> iterator, WarnCalFieldBo currentLevelCalFieldBo, Set<String> queryFieldAliasSet) {
        List<String> refEntityFields = currentLevelCalFieldBo.getRefEntityFields();
        for (String refEntityField : refEntityFields) {
            if (!queryFieldAliasSet.contains(refEntityField)) {
                iterator.remove();
                return true;
            }
        }
        List<WarnCalFieldBo> refCalculateFields = currentLevelCalFieldBo.getRefCalculateFields();
        for (WarnCalFieldBo refCalculateField : refCalculateFields) {
            if (removeCalFieldRefFieldError(iterator, refCalculateField, queryFieldAliasSet)) {
                return true;
            }
        }
        return false;
    }

    @ExcludeFromJacocoGeneratedReport
    private static List<PluginFieldCommonBo> getPluginFields(List<WarnCalFieldBo> calFieldBos) {
        if (calFieldBos == null || calFieldBos.isEmpty()) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        List<PluginFieldCommonBo> pluginFieldCommonBos = Lists.newArrayListWithExpectedSize(calFieldBos.size());
        Iterator<WarnCalFieldBo> iterator = calFieldBos.iterator();
        while (iterator.hasNext()) {
            WarnCalFieldBo calFieldBo = iterator.next();
            if (!"2".equals(calFieldBo.getConfWay())) {
                continue;
            }
            String appNumber = calFieldBo.getPluginServiceAppNumber();
            String cloudNumber = calFieldBo.getPluginServiceCloudNumber();
            String path = calFieldBo.getPluginServicePath();
            if (HRStringUtils.isNotEmpty(appNumber) && HRStringUtils.isNotEmpty(cloudNumber) && HRStringUtils.isNotEmpty(path)) {
                PluginFieldCommonBo pluginFieldCommonBo = new PluginFieldCommonBo();
                pluginFieldCommonBo.setFieldAlias("PLUGIN_FIELD_ALIAS_PREFIX_" + calFieldBo.getFieldNumber());
                pluginFieldCommonBo.setMService(true);
                pluginFieldCommonBo.setApp(appNumber);
                pluginFieldCommonBo.setCloud(cloudNumber);
                pluginFieldCommonBo.setServicePath(path);
                pluginFieldCommonBo.setDataType(DataTypeEnum.of(calFieldBo.getValueType()));
                pluginFieldCommonBo.setParamFieldMap(calFieldBo.getPluginFieldMap());
                pluginFieldCommonBos.add(pluginFieldCommonBo);
            } else {
                LOGGER.warn("pluginField_param_is_empty_appNumber={},cloudNumber={},path={}", appNumber, cloudNumber, path);
            }
            // Removed from calFieldBos whether or not a plugin field was built, so an entry with
            // missing service settings is only logged and then dropped from the query entirely.
            iterator.remove();
        }
        return pluginFieldCommonBos;
    }

    /**
     * 插件字段别名还原：query的插件字段，最终返回值不能有插件字段特有的别名前缀
     */
    @ExcludeFromJacocoGeneratedReport
    private static DataSet reconvertPluginFieldAlias(DataSet dataSet, HRComplexObjContext context) {
        List<HRComplexObjFieldInfo> pluginFieldList = context.getComplexObjFieldInfoList().stream()
                .filter(field -> "4".equals(field.getFieldType()))
                .collect(Collectors.toList());
        if (!pluginFieldList.isEmpty()) {
            dataSet = dataSet.map(new PluginFieldAliasChangeFunction(pluginFieldList, dataSet.getRowMeta()));
        }
        return dataSet;
    }
}
