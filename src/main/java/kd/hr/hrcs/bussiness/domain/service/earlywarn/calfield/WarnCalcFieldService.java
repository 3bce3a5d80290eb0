/*
 * Loads the calculated fields of warning scenes and schemes (hrcs_warncalfield) by their source:
 * a scene's own fields (source "warnscene"), a scene's aggregate condition (source "warnSceneAd")
 * and a scheme's aggregate condition (source "warnSchemeAD"), each keyed by the scene or scheme id.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;

public class WarnCalcFieldService {

    private static final WarnCalcFieldService INSTANCE = new WarnCalcFieldService();

    private static final String SOURCE_SCENE = "warnscene";

    private static final String SOURCE_SCENE_AD = "warnSceneAd";

    private static final String SOURCE_SCHEME_AD = "warnSchemeAD";

    private final HRBaseServiceHelper calFieldHelper = new HRBaseServiceHelper("hrcs_warncalfield");

    public static WarnCalcFieldService getInstance() {
        return INSTANCE;
    }

    /** The scene's own calculated fields, each linked to the calculated fields it refers to, by index. */
    public List<WarnCalFieldBo> loadAllFieldCalFieldsBySourceIdForBo(long sourceId, boolean edited, boolean needId) {
        return CalFieldHelper.assembleCalFields(load(SOURCE_SCENE, sourceId), null, edited, needId);
    }

    public List<WarnCalFieldBo> loadSceneAllFieldCalFieldsBySourceId(DynamicObject sceneDy) {
        return loadAllFieldCalFieldsBySourceIdForBo(sceneDy.getLong("id"), true, true);
    }

    public List<WarnCalFieldBo> loadAllSceneFieldCalFieldsForBo(DynamicObject sceneDy) {
        return loadAllFieldCalFieldsBySourceIdForBo(sceneDy.getLong("id"), true, true);
    }

    /** The scene's aggregate condition fields (never null). */
    public List<WarnCalFieldBo> loadSceneADConditionCalFieldsForBo(DynamicObject sceneDy) {
        return CalFieldHelper.assembleCalFields(load(SOURCE_SCENE_AD, sceneDy.getLong("id")), null, true, true);
    }

    /** The scheme's aggregate condition fields (never null). */
    public List<WarnCalFieldBo> loadAllSchemeCalFieldsForBo(DynamicObject schemeDy) {
        return CalFieldHelper.assembleCalFields(load(SOURCE_SCHEME_AD, schemeDy.getLong("id")), null, true, true);
    }

    private DynamicObject[] load(String source, long sourceId) {
        return calFieldHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("source", "=", source),
            new QFilter("sourceid", "=", sourceId)});
    }
}
