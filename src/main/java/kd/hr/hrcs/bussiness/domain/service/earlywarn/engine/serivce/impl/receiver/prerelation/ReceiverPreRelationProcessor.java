/*
 * Resolves the users who receive an early-warning message, from two sources the scheme can select:
 * custom receiver services and built-in relation plugins listed in hrcs_warnmsgrc records.
 * parseUsers is the main entry point. It reads msgreceivertype, calls custom services through
 * getReceiverService, and groups relation entries with groupReceiver. It then invokes each
 * built-in plugin's getUsersList by reflection through dealSysPlugin and stores the results on the
 * EarlyWarnContext. parseUsersList is a separate path that sorts person fields by self, leader or
 * department-leader function, resolves them with the matching processor, and caches user true
 * names in UserFunctionImpl per tenant, function and entity.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.function.impl.UserFunctionImpl;
import kd.hr.hbp.business.service.warn.EarlyWarnContextApi;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnObjTplService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.receiver.WarnCalcReceiverService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.utils.WarnObjComUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.utils.WarnObjUtils;
import kd.hr.hrcs.common.constants.earlywarn.ReceiverFunctionEnum;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

/**
 * 选择人员和角色的处理类
 */
@ExcludeFromJacocoGeneratedReport
public class ReceiverPreRelationProcessor {

    private static final Log LOGGER = LogFactory.getLog(ReceiverPreRelationProcessor.class);
    private static final HRBaseServiceHelper queryWarnMsgRcHelper = new HRBaseServiceHelper("hrcs_warnmsgrc");
    private static final HRBaseServiceHelper bosUserHelper = new HRBaseServiceHelper("bos_user");
    /**
     * Shared by all threads. Maps a class name followed by "getUsersList" to the first declared
     * method of that name; dealSysPlugin fills it lazily on first use.
     */
    private static Map<String, Method> methodCache = new ConcurrentHashMap<>();
    //系统内置选人插件的方法名
    private static String pluginMethod = "getUsersList";
    //自定义插件的方法名
    private static String serviceMethod = "getReceiverIds";

    private ReceiverPreRelationProcessor() {
    }

    /**
     * Double-checked locking singleton; volatile keeps another thread from seeing a partly built
     * instance.
     */
    private static volatile ReceiverPreRelationProcessor service = null;

    public static ReceiverPreRelationProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverPreRelationProcessor.class) {
                if (service == null) {
                    service = new ReceiverPreRelationProcessor();
                }
            }
        }
        return service;
    }

    /**
     * 按照函数分组，按照动态实体分组
     * key：函数类型
     * value：
     * key：动态实体
     * value：此实体下面的人员字段
     *
     * @param warnScheme   预警业务参数
     * @param calcFieldList 系统内置选人
     * @return 返回按照函数分组，动态实体分组下的字段信息
     */
    private Map<String, Map<String, List<ReceiverFieldResultBo>>> groupFunctionTypeFields(final DynamicObject warnScheme,
                                                                                          final List<HRComplexObjFieldInfo> calcFieldList) {
        // The outer key is the function type, the inner key the base data entity number, and the
        // value the receiver fields on that entity. A function type with no matching field gets no
        // entry.
        Map<String, Map<String, List<ReceiverFieldResultBo>>> functionTypeMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField;
        for (HRComplexObjFieldInfo fieldInfo : calcFieldList) {
            // The path is tested against self, then leader, then department leader, and the first
            // match wins. A path containing more than one type string is therefore filed only
            // under the earliest.
            if (fieldInfo.getFullPath().contains(ReceiverFunctionEnum.SELF.getType())) {
                if (functionTypeMap.containsKey(ReceiverFunctionEnum.SELF.getType())) {
                    mapEntityNumberField = functionTypeMap.get(ReceiverFunctionEnum.SELF.getType());
                } else {
                    mapEntityNumberField = Maps.newHashMapWithExpectedSize(16);
                    functionTypeMap.put(ReceiverFunctionEnum.SELF.getType(), mapEntityNumberField);
                }
            } else if (fieldInfo.getFullPath().contains(ReceiverFunctionEnum.LEADER.getType())) {
                if (functionTypeMap.containsKey(ReceiverFunctionEnum.LEADER.getType())) {
                    mapEntityNumberField = functionTypeMap.get(ReceiverFunctionEnum.LEADER.getType());
                } else {
                    mapEntityNumberField = Maps.newHashMapWithExpectedSize(16);
                    functionTypeMap.put(ReceiverFunctionEnum.LEADER.getType(), mapEntityNumberField);
                }
            } else if (fieldInfo.getFullPath().contains(ReceiverFunctionEnum.DEPT_LEADER.getType())) {
                if (functionTypeMap.containsKey(ReceiverFunctionEnum.DEPT_LEADER.getType())) {
                    mapEntityNumberField = functionTypeMap.get(ReceiverFunctionEnum.DEPT_LEADER.getType());
                } else {
                    mapEntityNumberField = Maps.newHashMapWithExpectedSize(16);
                    functionTypeMap.put(ReceiverFunctionEnum.DEPT_LEADER.getType(), mapEntityNumberField);
                }
            } else {
                // Fields whose path matches none of the three function types are ignored.
                continue;
            }
            // The inner map is registered before any field is added, so if buildEntityField adds
            // nothing it stays empty; parseUsersList then skips it.
            buildEntityField(warnScheme, mapEntityNumberField, fieldInfo);
        }
        return functionTypeMap;
    }

    /**
     * 构建收信人字段
     * @param warnScheme                  预警业务参数
     * @param mapEntityNumberField  返回的结果Map
     * @param fieldInfo             子字段
     */
    private void buildEntityField(final DynamicObject warnScheme,
                                     final Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField,
                                     final HRComplexObjFieldInfo fieldInfo) {
        Set<String> refFieldAliasSet = fieldInfo.getRefFieldAliasSet();
        List<WarnQueryFieldBo> warnQueryFieldBoList = WarnObjUtils.getWarnQueryFieldBos(warnScheme, refFieldAliasSet);
        if (CollectionUtils.isEmpty(warnQueryFieldBoList)) {
            return;
        }
        for (WarnQueryFieldBo warnQueryFieldBo : warnQueryFieldBoList) {
            if (warnQueryFieldBo == null) {
                continue;
            }
            String entityNumber = warnQueryFieldBo.getBaseDataNum();
            String fieldAlias = warnQueryFieldBo.getFieldAlias();
            if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(fieldAlias)) {
                continue;
            }
            // Keeps only identifier columns on entities that WarnCalcReceiverService accepts as
            // receiver entities. For example, alias "a.b.id" on such an entity passes, while
            // "a.b.name" or an id on another entity is skipped.
            if (!(fieldAlias.endsWith(".id") && WarnCalcReceiverService.getInstance().isReceiverField(entityNumber))) {
                continue;
            }
            // Fields are grouped by entity number; an alias that appears twice produces two
            // entries.
            List<ReceiverFieldResultBo> fieldList = mapEntityNumberField.get(entityNumber);
            if (fieldList == null) {
                fieldList = Lists.newArrayListWithExpectedSize(10);
                mapEntityNumberField.put(entityNumber, fieldList);
            }
            // Only the alias is set here. The id values come later, from
            // WarnObjComUtils.buildReceiverId in parseUsersList.
            ReceiverFieldResultBo receiverFieldResultBo = new ReceiverFieldResultBo();
            receiverFieldResultBo.setFieldAlias(fieldAlias);
            fieldList.add(receiverFieldResultBo);
        }
    }

    /**
     * 解析收件人
     *
     * @param dataSet     数据集
     * @param warnScheme  预警业务参数
     * @param fieldList   系统内置选人
     */
    public void parseUsersList(final DataSet dataSet,
                               final DynamicObject warnScheme,
                               final List<HRComplexObjFieldInfo> fieldList) {
        if (CollectionUtils.isEmpty(fieldList)) {
            return;
        }
        // Read once up front; the tenant id becomes the prefix of every cache key built by
        // cacheUserMap.
        String tenantId = RequestContext.get().getTenantId();
        Map<String, Map<String, List<ReceiverFieldResultBo>>> mapFunctionTypeField = groupFunctionTypeFields(warnScheme,
                fieldList);
        if (mapFunctionTypeField == null || mapFunctionTypeField.isEmpty()) {
            return;
        }
        Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField;
        for (Map.Entry<String, Map<String, List<ReceiverFieldResultBo>>> functionType : mapFunctionTypeField.entrySet()) {
            mapEntityNumberField = functionType.getValue();
            if (mapEntityNumberField == null || mapEntityNumberField.isEmpty()) {
                continue;
            }
            //相同实体下的，直接取值Id
            mapEntityNumberField = WarnObjComUtils.buildReceiverId(dataSet.copy(), mapEntityNumberField);
            // Function types are compared ignoring case. The three branches differ only in which
            // processor resolves the users and in the type string used in the cache key.
            if (ReceiverFunctionEnum.SELF.getType().equalsIgnoreCase(functionType.getKey())) {
                mapEntityNumberField.entrySet().stream().forEach(entry -> {
                    String entityNumber = entry.getKey();
                    List<ReceiverFieldResultBo> receiverFieldResultBos = entry.getValue();
                    // Returning inside the lambda skips only this entity, not the remaining ones.
                    if (CollectionUtils.isEmpty(receiverFieldResultBos)) {
                        return;
                    }
                    List<ReceiverFieldResultBo> userResult = ReceiverPreSelfProcessor.getInstance().parseUsersListByNumber(entityNumber,
                            receiverFieldResultBos);
                    cacheUserMap(ReceiverFunctionEnum.SELF.getType(), tenantId, entityNumber, userResult);
                });
            } else if (ReceiverFunctionEnum.LEADER.getType().equalsIgnoreCase(functionType.getKey())) {
                mapEntityNumberField.entrySet().stream().forEach(entry -> {
                    String entityNumber = entry.getKey();
                    List<ReceiverFieldResultBo> receiverFieldResultBos = entry.getValue();
                    if (CollectionUtils.isEmpty(receiverFieldResultBos)) {
                        return;
                    }
                    List<ReceiverFieldResultBo> userResult = ReceiverPreLeaderProcessor.getInstance().parseUsersListByNumber(entityNumber,
                            receiverFieldResultBos);
                    cacheUserMap(ReceiverFunctionEnum.LEADER.getType(), tenantId, entityNumber, userResult);
                });
            } else if (ReceiverFunctionEnum.DEPT_LEADER.getType().equalsIgnoreCase(functionType.getKey())) {
                mapEntityNumberField.entrySet().stream().forEach(entry -> {
                    String entityNumber = entry.getKey();
                    List<ReceiverFieldResultBo> receiverFieldResultBos = entry.getValue();
                    if (CollectionUtils.isEmpty(receiverFieldResultBos)) {
                        return;
                    }
                    List<ReceiverFieldResultBo> userResult = ReceiverPreDeptLeaderProcessor.getInstance().parseUsersListByNumber(entityNumber,
                            receiverFieldResultBos);
                    cacheUserMap(ReceiverFunctionEnum.DEPT_LEADER.getType(), tenantId, entityNumber, userResult);
                });
            }
        }
    }

    private void cacheUserMap(final String functionType,
                                 final String tenantId,
                                 final String entityNumber,
                                 final List<ReceiverFieldResultBo> userResult) {
        // Keyed by the receiver's field id. Each value is the set of true names of the users held
        // as values in that receiver's superior map.
        Map<Long, Set<String>> userMap = Maps.newHashMapWithExpectedSize(16);
        userResult.stream().forEach(resultBo -> {
            Set<String> userNames;
            if (resultBo.getSuperiorPersonMap().size() > 0) {
                userNames = Sets.newHashSetWithExpectedSize(resultBo.getSuperiorPersonMap().size());
                DataSet rs = null;
                try {
                    String sql = "select fid,ftruename from t_SEC_User where fid in (%s)";
                    // The distinct user ids, taken from the map values, are joined with commas
                    // into the IN list. For example, values {1:7, 2:7, 3:9} give "fid in (7,9)".
                    // Because the map is non-empty here, the list is never empty.
                    sql = String.format(sql, resultBo.getSuperiorPersonMap().values().stream().collect(Collectors.toSet()).stream().map(String::valueOf).collect(Collectors.joining(",")));
                    // Queried on the sys route; only ftruename is read from each row.
                    rs = DB.queryDataSet("SystemParamCalc.getSysUserName:", DBRoute.of("sys"), sql);
                    while (rs.hasNext()) {
                        Row next = rs.next();
                        userNames.add(next.getString("ftruename"));
                    }
                } catch (NullPointerException ex) {
                    LOGGER.error("ReceiverPreRelationProcessor.cacheUserMap_error:", ex);
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } else {
                // A receiver with no superior user still gets an entry, holding an empty set.
                userNames = Sets.newHashSetWithExpectedSize(0);
            }
            // A later receiver with the same field id replaces the names stored for an earlier
            // one.
            userMap.put(resultBo.getFiledId(), userNames);
        });
        // The parts are joined with no separator: tenant "t1", type "S" and entity "e" give
        // "t1Se". The whole per-entity map is stored under that key.
        String key = tenantId + functionType + entityNumber;
        UserFunctionImpl.getInstance().getEntityUserMap().put(key, userMap);
    }

    /**
     * 系统内置选人和自定义选人
     *
     * @param context 预警通用参数
     */
    public void parseUsers(final EarlyWarnContext context) {
        DataSet dataSet = context.getDataSet();
        DynamicObject dynamicObject = context.getWarnScheme();
        // msgreceivertype can select both sources at once; each is tested by substring in
        // isReceiverTypeSelected.
        String msgReceiverType = dynamicObject.getString("msgreceivertype");
        //只有当收信人类型：角色关系选人插件中，才去获取插件自定义选人
        if (isReceiverTypeSelected(msgReceiverType, "plugin")) {
            //接收人类型的处理，目前走自定义插件
            DynamicObjectCollection rcPluginEntryColl = dynamicObject.getDynamicObjectCollection("pluginentry");
            if (null != rcPluginEntryColl && !rcPluginEntryColl.isEmpty()) {
                for (DynamicObject rcPluginEntry : rcPluginEntryColl) {
                    // Each plugin entry's service class runs through getReceiverService, and its
                    // list is added to the receivers already on the context. There is one call
                    // per entry, in collection order.
                    context.setReceiverUserIds(Stream.of(context.getReceiverUserIds(), getReceiverService(context, rcPluginEntry.getString("serviceclass")))
                            .filter(Objects::nonNull).flatMap(List::stream).collect(Collectors.toList()));
                }
            }
        }

        //只有当收信人类型：角色关系选人插件中，才去获取系统内置选人
        if (!isReceiverTypeSelected(msgReceiverType, "relations")) {
            return;
        }

        //1.根据系统参数的人员关系含有的id，查询出编码
        DynamicObjectCollection rcRelationEntryColl = dynamicObject.getDynamicObjectCollection("rcrelationentryentity");
        if (null == rcRelationEntryColl || rcRelationEntryColl.isEmpty()) {
            return;
        }
        List<ReceiverFieldResultBo> userResult = Lists.newArrayListWithExpectedSize(10);
        //收信人关系数据集
        Map<String, Set<String>> resultMap = groupReceiver(rcRelationEntryColl);
        //人员关系集合
        DynamicObject[] warnMsgRcs = queryWarnMsgRcHelper.query("number,relationclass,radiocust",
                new QFilter[]{new QFilter("number", "in", resultMap.keySet())});
        for (DynamicObject warnMsgRc : warnMsgRcs) {
            String relationClass = warnMsgRc.getString("relationclass");
            // Each relation record gets its own DataSet copy, closed in finally whether or not the
            // plugin succeeds.
            DataSet dataSetPlugin = dataSet.copy();
            try {
                //系统内置选人
                if (!warnMsgRc.getBoolean("radiocust")) {
                    userResult.addAll(dealSysPlugin(relationClass, dataSetPlugin, dynamicObject, resultMap.get(warnMsgRc.getString("number"))));
                } else {
                    context.setReceiverUserIds(Stream.of(context.getReceiverUserIds(), getReceiverService(context, relationClass))
                            .filter(Objects::nonNull).flatMap(List::stream).collect(Collectors.toList()));
                }
            } catch (Exception ex) {
                LOGGER.error("ReceiverPreRelationProcessor.parseUsers.dealSysPlugin_error", ex);
            } finally {
                dataSetPlugin.close();
            }
        }
        // Set even when empty, so later steps always receive a list.
        context.setUserRelationResult(userResult);
    }

    private List<ReceiverFieldResultBo> dealSysPlugin(String relationClass, DataSet dataSet, DynamicObject warnScheme, Set<String> dyEntries) {
        // No rcuser values for this relation means the plugin is never loaded or called.
        if(CollectionUtils.isEmpty(dyEntries)){
            return Collections.emptyList();
        }
        try {
            String methodKey = relationClass + ReceiverPreRelationProcessor.pluginMethod;
            // relationclass must be a fully qualified class name that this class loader can load.
            Class<?> c = Class.forName(relationClass);

            // Lookup is by name only, so the first declared method named getUsersList is cached
            // whatever its parameters; getDeclaredMethods does not see inherited methods. If none
            // is found, the cache holds nothing and the invoke below throws, which ends in the
            // KDBizException.
            if (!methodCache.containsKey(methodKey)) {
                Method[] methods = c.getDeclaredMethods();
                for (Method method : methods) {
                    if (method.getName().equals(ReceiverPreRelationProcessor.pluginMethod)) {
                        // 将该方法缓存起来
                        methodCache.put(methodKey, method);
                        break;
                    }
                }
            }
            Object[] params = new Object[]{dataSet, warnScheme, dyEntries};
            // A fresh instance is built per call through the no-argument constructor. Arguments
            // are passed in the order DataSet, warn scheme, rcuser set, and the result is cast to
            // a list.
            List<ReceiverFieldResultBo> receiverFieldResultList = (List) methodCache.get(methodKey).invoke(c.newInstance(), params);
            return receiverFieldResultList;
        } catch (Exception e) {
            LOGGER.error("ReceiverPreRelationProcessor.dealSysPlugin_error", e);
            // Any reflection or plugin failure is logged and rethrown as KDBizException with the
            // same message; parseUsers catches it per relation.
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 分组人员关系到其所对应的收信人信息中
     *
     * @param dynamicObjectCollection
     * @return resultMap
     */
    private Map<String, Set<String>> groupReceiver(DynamicObjectCollection dynamicObjectCollection) {
        Map<String, Set<String>> resultMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dyEntry : dynamicObjectCollection) {
            buildRelationMap(resultMap, dyEntry);
        }
        return resultMap;
    }

    /**
     * 构建 resultMap 批量查询选择人员和角色的入参
     */
    private void buildRelationMap(Map<String, Set<String>> resultMap, DynamicObject dyEntry) {
        // rcrelationship holds comma-separated relation numbers, and blank pieces are skipped. For
        // example, "R1,,R2" with rcuser "u" gives R1:{u} and R2:{u}.
        String rcRelationShips = dyEntry.getString("rcrelationship");
        if (StringUtils.isBlank(rcRelationShips)) {
            return;
        }
        String[] rcRelationShipArr = rcRelationShips.split(",");
        for (String rcRelationShip : rcRelationShipArr) {
            if (StringUtils.isBlank(rcRelationShip)) {
                continue;
            }
            Set<String> rcFieldList = resultMap.get(rcRelationShip);
            if (rcFieldList == null) {
                rcFieldList = Sets.newHashSetWithExpectedSize(16);
                resultMap.put(rcRelationShip, rcFieldList);
            }
            // Stored in a set, so an rcuser named by several entries for the same relation appears
            // once.
            rcFieldList.add(dyEntry.getString("rcuser"));
        }
    }

    /**
     * 执行自定义接收人的插件
     */
    public List<Long> getReceiverService(EarlyWarnContext earlyWarnContext, String relationClass) {
        if (StringUtils.isBlank(relationClass)) {
            return Collections.emptyList();
        }
        // relationClass must be exactly "appId.serviceName". "app.svc" gives app and svc, while
        // "svc" or "a.b.c" returns an empty list.
        String[] split = relationClass.split("\\.");
        if (split.length != 2) {
            return Collections.emptyList();
        }
        String appId = split[0];
        String serviceName = split[1];
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(serviceName)) {
            return Collections.emptyList();
        }
        WarnObjTplService warnObjTplService = WarnObjTplService.getInstance();
        // The app's cloud number is looked up and passed, with app id, service name and
        // "getReceiverIds", to the service call below.
        String cloudNumByAppNum = warnObjTplService.getCloudNmuByAppNum(appId);
        // The API context gets its own DataSet copy, so the service can read it without touching
        // the context's DataSet; the copy is closed once the service has answered.
        try (DataSet dataSetCopy = earlyWarnContext.getDataSet().copy()) {
            EarlyWarnContextApi earlyWarnContextApi = new EarlyWarnContextApi(earlyWarnContext.getWarnScheme(), earlyWarnContext.getWarnScene(),
                    earlyWarnContext.getEarlyWarnLogId(), earlyWarnContext.getWarnEntityList(),
                    earlyWarnContext.getQueryFieldList(), dataSetCopy, earlyWarnContext.getTotal());
            //金蝶服务接口执行
            if (!warnObjTplService.isKingdeeIsv(appId)) {
                return (List<Long>) HRMServiceHelper.invokeService(cloudNumByAppNum, appId, serviceName, serviceMethod, new Object[]{earlyWarnContextApi});
            } else {
                return (List<Long>) HRMServiceHelper.invokeBizService(cloudNumByAppNum, appId, serviceName, serviceMethod, new Object[]{earlyWarnContextApi});
            }
        }
    }

    private boolean isReceiverTypeSelected(String msgReceiverType, String targetType) {
        // Substring match, false for null. For example, "plugin,relations" selects both sources.
        return msgReceiverType != null && msgReceiverType.contains(targetType);
    }
}
