/*
 * Checks the query fields that QueryFieldHelper lists for the fixture's scene, how
 * setFieldControlType fills their control types, and the key-to-name map that
 * initTreeNodeKeyNameMap builds from the scene's field tree.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.CalFieldHelper;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

class QueryFieldHelperTest {

    @Test
    void sceneFieldsWithControlTypesAndNames() {
        DynamicObject scene = WarningSceneService.getInstance().loadSceneDyById(new WarnFixture().scene);
        List<WarnQueryFieldBo> fields = QueryFieldHelper.getAllWarnQueryFields(scene);
        List<String> aliases = fields.stream().map(WarnQueryFieldBo::getFieldAlias).collect(Collectors.toList());
        // The main entity's id, number, name and user id come first, and the last alias is
        // hrpi_empposorgrel.iscurrentdata.
        assertEquals(List.of("hrpi_employee.id", "hrpi_employee.number", "hrpi_employee.name", "hrpi_employee.user.id"),
            aliases.subList(0, 4));
        assertEquals(aliases.size() - 1, aliases.lastIndexOf("hrpi_empposorgrel.iscurrentdata"));
        // A freshly listed field has no control type yet, as the name field shows.
        assertNull(fields.get(2).getControlType());
        // A type set beforehand survives setFieldControlType: number stays INTEGER, while name and
        // isprimary are filled in as multilingual text and checkbox.
        fields.get(1).setControlType(FieldControlType.INTEGER.getValue());
        Map<String, WarnQueryFieldBo> typed = QueryFieldHelper.setFieldControlType(fields).stream()
            .collect(Collectors.toMap(WarnQueryFieldBo::getFieldAlias, Function.identity()));
        assertEquals(FieldControlType.INTEGER.getValue(), typed.get("hrpi_employee.number").getControlType());
        assertEquals(FieldControlType.MULTILANG_TEXT.getValue(), typed.get("hrpi_employee.name").getControlType());
        assertEquals(FieldControlType.CHECKBOX.getValue(), typed.get("hrpi_empposorgrel.isprimary").getControlType());

        List<FieldTreeNode> tree = CalFieldHelper.getAllEntityFieldsByTree(scene);
        Map<String, String> names = new HashMap<>();
        // With the default form, the key maps to the top node's name followed by the path
        // segments, joined by underscores.
        QueryFieldHelper.initTreeNodeKeyNameMap(names, tree, null);
        assertEquals("任职经历_adminorg_name", names.get("hrpi_empposorgrel.adminorg.name"));
        names.clear();
        QueryFieldHelper.initTreeNodeKeyNameMap(names, tree, null, ".", false); // no prefix of a non-field node
        assertEquals("name", names.get("hrpi_empposorgrel.adminorg.name"));
    }
}
