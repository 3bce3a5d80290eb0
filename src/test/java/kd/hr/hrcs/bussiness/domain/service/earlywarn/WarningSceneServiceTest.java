/*
 * Checks WarningSceneService against the scene that WarnFixture saves. The service loads the scene
 * with its join entities, entity relations and typed query fields. It reports whether a scheme
 * uses the scene, and clears the per-scene field alias cache. It also filters the query and
 * calculated fields a form keeps in its page cache. The page cache is filled from QueryFieldHelper
 * and CalFieldHelper first, so getCacheQueryFields and getCacheCalculateFields read back exactly
 * what those helpers produced for the same scene.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.stub.Database;
import kd.bos.stub.StubFormView;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.CalFieldHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield.QueryFieldHelper;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

class WarningSceneServiceTest {

    @Test
    void sceneObjectsFieldsAndCaches() {
        WarnFixture f = new WarnFixture();
        WarningSceneService service = WarningSceneService.getInstance();
        DynamicObject scene = service.loadSceneDyById(f.scene);
        assertEquals(2, service.queryAllJoinEntitiesAndAssemble(scene).size());
        assertEquals("hrpi_empposorgrel", service.queryAllEntityRelationsAndAssemble(scene).get(0).getJoinEntityAlias());
        List<WarnQueryFieldBo> fields = service.querySceneQueryFieldsByFieldAliasAndAssemble(scene,
            Set.of("hrpi_employee.name", "hrpi_empposorgrel.isprimary"));
        // Alias and control type are joined into one string per field, so a single set comparison
        // checks both values for each field and ignores the order the service returns them in.
        assertEquals(Set.of("hrpi_employee.name:" + FieldControlType.MULTILANG_TEXT.getValue(),
                "hrpi_empposorgrel.isprimary:" + FieldControlType.CHECKBOX.getValue()),
            fields.stream().map(q -> q.getFieldAlias() + ":" + q.getControlType()).collect(Collectors.toSet()));
        assertTrue(service.isWarnObjRefByScheme(f.scene));
        // A fresh id from Database.nextId belongs to no scheme, which gives the negative case.
        assertFalse(service.isWarnObjRefByScheme(Database.nextId()));
        // The key is the prefix followed by the scene id. The put places a value there so that
        // removeRefBySchemeFieldAliasCache has something to clear, and the null read afterwards
        // proves it was cleared.
        String key = "WarnSceneFieldRefByScheme#" + f.scene;
        AppCache.get("hrcs").put(key, "hrpi_employee.name");
        service.removeRefBySchemeFieldAliasCache(f.scene);
        assertNull(AppCache.get("hrcs").get(key, String.class));

        StubFormView view = new StubFormView();
        view.getPageCache().put("queryFields", JSON.toJSONString(QueryFieldHelper.getAllWarnQueryFields(scene)));
        view.getPageCache().put("calculateFields", JSON.toJSONString(CalFieldHelper.getAllCalculateFields(scene)));
        List<String> paths = service.getCacheQueryFields(view, true).stream().map(WarnQueryFieldBo::getFieldPath)
            .collect(Collectors.toList());
        // With true, no path ending in .id may come back. The supplier prints the whole path list
        // if the check fails.
        assertTrue(paths.contains("hrpi_employee.name") && paths.stream().noneMatch(p -> p.endsWith(".id")), paths::toString);
        assertTrue(service.getCacheQueryFields(view, false).stream().anyMatch(q -> q.getFieldPath().endsWith(".id")));
        // With true only CF1 comes back, while the false call further down returns both calculated
        // fields of the scene.
        assertEquals(List.of("CF1"), service.getCacheCalculateFields(view, true).stream()
            .map(WarnCalFieldBo::getFieldNumber).collect(Collectors.toList()));
        assertEquals(2, service.getCacheCalculateFields(view, false).size());
    }
}
