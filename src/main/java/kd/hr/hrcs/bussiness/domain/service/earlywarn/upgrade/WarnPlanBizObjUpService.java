/*
 * Converts warning plans of type "bizobj" into scene-based plans. upgrade loads those plans and
 * pre-allocates one id per plan. For each plan it builds a new hrcs_warnscene record and a
 * main-entity join record pointing to that scene, then rewrites the plan to type "scene" with a
 * reference to the new scene. Calculated fields whose source is a converted plan are repointed to
 * its scene through planScenePkMap. All four saves run in one transaction, so they commit or roll
 * back together.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;

/**
 * 方案业务对象升级辅助类，迁移到新预警
 */
public class WarnPlanBizObjUpService {

    private static final Log LOGGER = LogFactory.getLog(WarnPlanBizObjUpService.class);

    private final HRBaseServiceHelper warnPlanService = new HRBaseServiceHelper("hrcs_warnscheme");
    private final HRBaseServiceHelper warnSceneService = new HRBaseServiceHelper("hrcs_warnscene");
    private final HRBaseServiceHelper calFieldService = new HRBaseServiceHelper("hrcs_warncalfield");
    private final HRBaseServiceHelper joinEntityService = new HRBaseServiceHelper("hrcs_warnscenejoinentity");

    public void upgrade() {
        LOGGER.info("start upgrade warn_plan_bizobj data");
        DynamicObject[] warnPlanObjArr = warnPlanService.load("id,number,name,warnscene,bizapp,org,adminorg,warntype,warnbizobj,datafilter",
                new QFilter[]{new QFilter("warntype", "=", "bizobj")});
        // Ids of every loaded plan, including any that later fail conversion; they select the
        // calculated fields loaded below.
        List<Object> warnPlanPkList = Arrays.stream(warnPlanObjArr).map(e -> e.getPkValue()).collect(Collectors.toList());
        Map<Long, Long> planScenePkMap = new HashMap<>(warnPlanObjArr.length);
        // One id per plan is generated up front, so scenePkArr[i] belongs to warnPlanObjArr[i] and
        // the join record can reference the scene before anything is saved.
        long[] scenePkArr = IDService.get().genLongIds(warnPlanObjArr.length);
        List<DynamicObject> warnSceneDyoList = new ArrayList<>(warnPlanObjArr.length);
        List<DynamicObject> sceneJoinEntityDyoList = new ArrayList<>(warnPlanObjArr.length);
        for (int i = 0; i < warnPlanObjArr.length; i++) {
            DynamicObject warnPlanDyo = warnPlanObjArr[i];
            long scenePk = scenePkArr[i];
            planScenePkMap.put((Long) warnPlanDyo.getPkValue(), scenePk);
            // The plan's own fields change only after both new records are built. A plan whose
            // conversion throws is saved unchanged and gets no scene or join record.
            try {
                DynamicObject warnSceneDyo = genWarnSceneByPlan(warnPlanDyo);
                warnSceneDyo.set("id", scenePk);
                DynamicObject sceneJoinEntityDyo = genSceneJoinEntityDyo(warnPlanDyo, scenePk);
                warnSceneDyoList.add(warnSceneDyo);
                sceneJoinEntityDyoList.add(sceneJoinEntityDyo);
                // The filter was already copied to the scene in genWarnSceneByPlan, so the plan's
                // warnbizobj is cleared to 0 and its datafilter to a single space.
                warnPlanDyo.set("warnbizobj", 0L);
                warnPlanDyo.set("datafilter", " ");
                warnPlanDyo.set("warntype", "scene");
                warnPlanDyo.set("warnscene", scenePk);
            } catch (Exception exception) {
                // Dropping the mapping keeps a failed plan's calculated fields pointing at the
                // plan.
                planScenePkMap.remove(warnPlanDyo.getPkValue());
                LOGGER.error("upgrade warn_plan_bizobj data error : warnPlanDyoPK:" + warnPlanDyo.getPkValue(), exception);
            }
        }
        // Calculated fields with source "warnSchemeAD" and a sourceid among the loaded plans. Only
        // those whose plan converted are moved to source "warnSceneAd" with the new scene id.
        DynamicObject[] warnPlanAdDyoArr = calFieldService.load("id,source,sourceid",
                new QFilter[]{new QFilter("sourceid", "in", warnPlanPkList),
                        new QFilter("source", "=", "warnSchemeAD")
                });
        for (DynamicObject warnPlanAdDyo : warnPlanAdDyoArr) {
            long planSourceId = warnPlanAdDyo.getLong("sourceid");
            Long scenePk = planScenePkMap.get(planSourceId);
            if (scenePk != null) {
                warnPlanAdDyo.set("source", "warnSceneAd");
                warnPlanAdDyo.set("sourceid", scenePk);
            }
        }
        // Scenes, join entities, plans and calculated fields are saved in one required
        // transaction. A failure in any save marks the rollback and is logged, not rethrown, so
        // upgrade still returns normally.
        try (TXHandle txHandle = TX.required()) {
            try {
                warnSceneService.save(warnSceneDyoList.toArray(new DynamicObject[0]));
                joinEntityService.save(sceneJoinEntityDyoList.toArray(new DynamicObject[0]));
                warnPlanService.save(warnPlanObjArr);
                calFieldService.save(warnPlanAdDyoArr);
            } catch (Exception e) {
                txHandle.markRollback();
                LOGGER.error("upgrade warn_plan_bizobj data error : " ,e);
            }
        }
        LOGGER.info("end upgrade warn_plan_bizobj data");
    }

    /**
     * Builds the join record that makes the plan's business object the main entity of the scene
     * whose id is sourceId. The object's primary key, as a string, serves as both entity number
     * and alias, and longnumber is "0".
     */
    private DynamicObject genSceneJoinEntityDyo(DynamicObject warnPlanObj, long sourceId) {
        DynamicObject warnBizObjDy = warnPlanObj.getDynamicObject("warnbizobj");
        String entityNumber = warnBizObjDy.getPkValue().toString();
        DynamicObject sceneJoinEntityDyo = joinEntityService.generateEmptyDynamicObject();
        sceneJoinEntityDyo.set("entitynumber", entityNumber);
        sceneJoinEntityDyo.set("entityalias", entityNumber);
        sceneJoinEntityDyo.set("longnumber", "0");
        // 预警业务对象作为主实体
        sceneJoinEntityDyo.set("type", "main");
        sceneJoinEntityDyo.set("source", "warnscene");
        sceneJoinEntityDyo.set("sourceid", sourceId);
        HRBaseUtils.setSysField(sceneJoinEntityDyo);
        return sceneJoinEntityDyo;
    }

    /**
     * Copies number, name, bizapp and datafilter from the plan into a new scene that is enabled,
     * has status "C" and has permrc false. The caller sets the scene id afterwards.
     */
    private DynamicObject genWarnSceneByPlan(DynamicObject warnPlanObj) {
        DynamicObject warnSceneDyo = warnSceneService.generateEmptyDynamicObject();
        warnSceneDyo.set("number", warnPlanObj.getString("number"));
        warnSceneDyo.set("name", warnPlanObj.getString("name"));
        // 默认启用
        warnSceneDyo.set("enable", "1");
        warnSceneDyo.set("status", "C");
        warnSceneDyo.set("bizapp", warnPlanObj.get("bizapp"));
        warnSceneDyo.set("datafilter", warnPlanObj.get("datafilter"));
        warnSceneDyo.set("permrc", false);
        HRBaseUtils.setSysField(warnSceneDyo);
        return warnSceneDyo;
    }

}
