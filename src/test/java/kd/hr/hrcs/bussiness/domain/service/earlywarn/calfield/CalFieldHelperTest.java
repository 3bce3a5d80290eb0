/*
 * Checks how CalFieldHelper assembles a scene's calculated fields: their order, the link from one
 * field to another it uses, plug-in service settings, referenced entity fields and selection
 * flags. It then checks that WarnCalcFieldService keeps a row stored with source warnSchemeAD
 * under a scheme apart from the scene's aggregate conditions. Last, it checks that the editor
 * lists built from the entity tree and from the calculated fields carry the expected entries.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;

class CalFieldHelperTest {

    @Test
    void calculatedFieldsLinkedAndFieldListsForTheEditor() {
        WarnFixture f = new WarnFixture();
        DynamicObject scene = WarningSceneService.getInstance().loadSceneDyById(f.scene);
        List<WarnCalFieldBo> calFields = CalFieldHelper.getAllCalculateFields(scene);
        // CF2 is expected before CF1 in the assembled list, so index 0 is the plug-in field and
        // index 1 is the field it references.
        assertEquals(List.of("CF2", "CF1"), calFields.stream().map(WarnCalFieldBo::getFieldNumber).collect(Collectors.toList()));
        WarnCalFieldBo plugin = calFields.get(0);
        // assertSame, not assertEquals: the reference must be the very object held in the list,
        // not an equal copy.
        assertSame(calFields.get(1), plugin.getRefCalculateFields().get(0));
        assertEquals(List.of("i4app", "i4cloud", "kd.hr.hrcs.Test", "2"), List.of(plugin.getPluginServiceAppNumber(),
            plugin.getPluginServiceCloudNumber(), plugin.getPluginServicePath(), plugin.getConfWay()));
        assertEquals(Map.of("p1", "hrpi_employee.number"), plugin.getPluginFieldMap());
        assertEquals(List.of("hrpi_employee.name"), calFields.get(1).getRefEntityFields());
        assertEquals(List.of(false, true), List.of(plugin.getSelected(), calFields.get(1).getSelected()));

        // aggregate conditions are kept apart, by source
        WarnFixture.save(WarnFixture.row("hrcs_warncalfield", "number", "AD", "source", "warnSchemeAD", "sourceid", f.scheme));
        DynamicObject scheme = new HRBaseServiceHelper("hrcs_warnscheme").loadSingle(f.scheme);
        assertEquals("AD", WarnCalcFieldService.getInstance().loadAllSchemeCalFieldsForBo(scheme).get(0).getFieldNumber());
        assertTrue(WarnCalcFieldService.getInstance().loadSceneADConditionCalFieldsForBo(scene).isEmpty());

        List<Map<String, Object>> entityFields = CalFieldHelper.buildEntityFieldList(CalFieldHelper.getAllEntityFieldsByTree(scene), false);
        List<Object> numbers = entityFields.stream().map(m -> m.get("fieldNumber")).collect(Collectors.toList());
        // The tree list must reach through the join to the admin organisation's name, and with
        // false it must offer no id column. The supplier prints the numbers if the check fails.
        assertTrue(numbers.contains("hrpi_empposorgrel.adminorg.name") && numbers.stream().noneMatch(n -> n.toString().endsWith(".id")),
            numbers::toString);
        Map<String, Object> first = CalFieldHelper.buildCalFieldEntityFieldList(calFields).get(0);
        // Entries follow the order of calFields, so the first describes CF2.
        assertEquals(List.of("插件", "CF2"), List.of(first.get("fieldName"), first.get("fieldNumber")));
    }
}
