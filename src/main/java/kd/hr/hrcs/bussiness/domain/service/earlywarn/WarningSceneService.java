/*
 * Single shared service for warning scenes (hrcs_warnscene). It loads a scene together with its
 * join entities and entity relations, both selected by source "warnscene" plus sourceid.
 * JoinEntityHelper and EntityRelHelper then assemble these into hierarchical BOs. The service also
 * filters a scene's query fields by alias, checks whether any hrcs_warnscheme row references a
 * scene, and clears a per-scene app-cache entry. It also reads query fields and calculated fields
 * back from a form's page cache as JSON.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.entityrel.EntityRelHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.joinentity.JoinEntityHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield.QueryFieldHelper;
import kd.hr.hrcs.common.constants.earlywarn.WarnSceneFieldConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarningSceneConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

/**
 * desc: 预警对象基础服务类
 *
 */
@ExcludeFromJacocoGeneratedReport
public class WarningSceneService implements WarnSceneFieldConstants, WarningSceneConstants {

    private static final Log LOG = LogFactory.getLog(WarningSceneService.class);
    /**
     * volatile lets other threads see a fully built instance once the double-checked lock in
     * getInstance publishes it.
     */
    private static volatile WarningSceneService service = null;
    private final HRBaseServiceHelper earlyWarnObjectHelper = new HRBaseServiceHelper("hrcs_warnscene");
    private final HRBaseServiceHelper joinEntityHelper = new HRBaseServiceHelper("hrcs_warnscenejoinentity");
    private final HRBaseServiceHelper entityRelationHelper = new HRBaseServiceHelper("hrcs_warnsceneentityrel");

    /**
     * 功能描述：获取预警场景服务类实例
     *
     */
    public static WarningSceneService getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, made under the
        // lock, stops two racing threads from each creating an instance.
        if (service == null) {
            synchronized (WarningSceneService.class) {
                if (service == null) {
                    service = new WarningSceneService();
                }
            }
        }
        return service;
    }

    /**
     * 功能描述：根据预警场景主键ID获取单据
     *
     */
    public DynamicObject loadSceneDyById(Object sceneId) {
        return earlyWarnObjectHelper.loadSingle(sceneId);
    }

    /**
     * 功能描述：根据预警场景查询参加单据
     *
     */
    public DynamicObject[] loadSceneJoinEntities(Object warnSceneId) {
        // A row matches only when its source is "warnscene" and its sourceid is the given scene
        // id.
        QFilter[] qFilters = {
                new QFilter("source", "=", "warnscene"),
                new QFilter("sourceid", "=", warnSceneId)};
        return joinEntityHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * 功能描述：根据预警场景查询实体关系单据
     *
     */
    public DynamicObject[] loadSceneEntityRelations(Object warnSceneId) {
        QFilter[] qFilters = {
                new QFilter("source", "=", "warnscene"),
                new QFilter("sourceid", "=", warnSceneId)};
        return entityRelationHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * 功能描述：查询预警场景所有参加实体，并组装为层级形式数据
     *
     */
    public List<WarnJoinEntityBo> queryAllJoinEntitiesAndAssemble(DynamicObject sceneDy) {
        List<DynamicObject> allJoinEntityList = Lists.newArrayListWithExpectedSize(10);
        // sceneDy must be non-null, because its primary key selects the join-entity rows.
        allJoinEntityList.addAll(Arrays.asList(loadSceneJoinEntities(sceneDy.getPkValue())));
        return JoinEntityHelper.assembleJoinEntities(allJoinEntityList);
    }

    /**
     * 功能描述：查询预警场景所有获取项目的实体关系，并组装为层级形式数据
     *
     */
    public List<WarnEntityRelationBo> queryAllEntityRelationsAndAssemble(DynamicObject sceneDy) {
        List<DynamicObject> allEntityRelList = Lists.newArrayListWithExpectedSize(10);
        allEntityRelList.addAll(Arrays.asList(loadSceneEntityRelations(sceneDy.getPkValue())));
        return EntityRelHelper.assembleEntityRelations(allEntityRelList);
    }

    /**
     * 功能描述：根据字段别名获取预警场景查询字段
     *
     */
    public List<WarnQueryFieldBo> querySceneQueryFieldsByFieldAliasAndAssemble(DynamicObject sceneDy, Set<String> fieldAliasSet) {
        // All of the scene's query fields are loaded, then only those whose alias is in
        // fieldAliasSet are kept. Control types are set on the kept fields only. fieldAliasSet
        // must be non-null.
        List<WarnQueryFieldBo> allWarnQueryFields = QueryFieldHelper.getAllWarnQueryFields(sceneDy);
        List<WarnQueryFieldBo> warnQueryFieldBos = allWarnQueryFields.stream()
                .filter(field -> fieldAliasSet.contains(field.getFieldAlias()))
                .collect(Collectors.toList());
        warnQueryFieldBos = QueryFieldHelper.setFieldControlType(warnQueryFieldBos);
        return warnQueryFieldBos;
    }


    /**
     * 功能描述：删除被预警计划引用的预警场景缓存
     *
     */
    public void removeRefBySchemeFieldAliasCache(Long warnSceneId) {
        // A null or zero id returns without touching the cache.
        if (warnSceneId == null || warnSceneId == 0) {
            return;
        }
        IAppCache appCache = AppCache.get("hrcs");
        // The key is the prefix plus the id; for example, id 42 gives
        // "WarnSceneFieldRefByScheme#42". Code that writes this entry must build the key the same
        // way.
        appCache.remove("WarnSceneFieldRefByScheme#" + warnSceneId);
    }

    /**
     * 功能描述：预警场景是否被预警计划引用
     *
     */
    public boolean isWarnObjRefByScheme(Object warnSceneId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_warnscheme");
        // Returns true when at least one scheme's warnscene equals the given id.
        return helper.isExists(new QFilter("warnscene", "=", warnSceneId));
    }

    /**
     * 功能描述：获取缓存中全部字段
     *
     */
    public List<WarnQueryFieldBo> getCacheQueryFields(IFormView formView, boolean removeIdFields) {
        String queryFieldsStr = formView.getPageCache().get("queryFields");
        // When the cache has nothing, the immutable empty list is returned, so callers must not
        // modify it.
        List<WarnQueryFieldBo> queryFields = Collections.emptyList();
        if (HRStringUtils.isNotEmpty(queryFieldsStr)) {
            queryFields = JSON.parseArray(queryFieldsStr, WarnQueryFieldBo.class);
            if (removeIdFields) {
                // Fields whose path ends in ".id" are dropped; for example, "org.id" is removed
                // and "orgid" is kept.
                queryFields.removeIf(field -> field.getFieldPath().endsWith(".id"));
            }
        }
        return queryFields;
    }

    /**
     * 功能描述：获取页面缓存中全部计算字段
     *
     */
    public List<WarnCalFieldBo> getCacheCalculateFields(IFormView formView, boolean removeUnSelected) {
        String calculateFieldsStr = formView.getPageCache().get("calculateFields");
        List<WarnCalFieldBo> calculateFields = Collections.emptyList();
        if (HRStringUtils.isNotEmpty(calculateFieldsStr)) {
            calculateFields = JSON.parseArray(calculateFieldsStr, WarnCalFieldBo.class);
            if (removeUnSelected) {
                // Only calculated fields marked as selected are kept when removeUnSelected is
                // true.
                calculateFields.removeIf(field -> !field.getSelected());
            }
        }
        return calculateFields;
    }

}
