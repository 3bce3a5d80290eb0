/*
 * Checks how a scene's join entities and entity relations are assembled from their saved rows. The
 * test uses a WarnFixture scene, adds the employee entity a second time below the position
 * relation, and loads both sets through WarningSceneService. It then compares field lists taken
 * from the assembled objects.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.joinentity;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture.row;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.entityrel.EntityRelHelper;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;

class JoinEntityHelperTest {

    /**
     * Projects one property of each join entity into a list in the order given, so whole columns
     * can be compared at once.
     */
    private static List<Object> each(List<WarnJoinEntityBo> joins, Function<WarnJoinEntityBo, Object> value) {
        return joins.stream().map(value).collect(Collectors.toList());
    }

    @Test
    void joinEntitiesInTreeOrderWithUniqueAliasesAndTheirRelation() {
        WarnFixture f = new WarnFixture();
        // the employee once more, under the job, under the core main entity's alias
        save(row("hrcs_warnscenejoinentity", "entitynumber", "hrpi_employee", "entityalias", "hrpi_employee",
            "type", "join", "longnumber", "0!1!1", "source", "warnscene", "sourceid", f.scene));
        WarningSceneService scenes = WarningSceneService.getInstance();
        List<WarnJoinEntityBo> joins = JoinEntityHelper.assembleJoinEntities(Arrays.asList(scenes.loadSceneJoinEntities(f.scene)));
        // The clashing alias is the only one that gets a suffix; the first two keep their entity
        // numbers.
        assertEquals(List.of("hrpi_employee", "hrpi_empposorgrel", "hrpi_employeeδ1"), each(joins, WarnJoinEntityBo::getEntityAlias));
        assertEquals(List.of("0", "0!1", "0!1!1"), each(joins, WarnJoinEntityBo::getLongNumber));
        // A parent is the long number without its last "!" part, and the root has none;
        // Arrays.asList is used because List.of rejects null.
        assertEquals(Arrays.asList(null, "0", "0!1"), each(joins, WarnJoinEntityBo::getParentLongNumber));
        // The level equals the count of "!" in the long number, so 0!1!1 is level 2.
        assertEquals(List.of(0, 1, 2), each(joins, WarnJoinEntityBo::getLevel));
        assertEquals(List.of("员工", "任职经历", "员工1"), each(joins, WarnJoinEntityBo::getDisplayName));

        WarnEntityRelationBo rel = EntityRelHelper.assembleEntityRelations(Arrays.asList(scenes.loadSceneEntityRelations(f.scene))).get(0);
        // The relation gives the main entity's id as a string, next to the aliases of both sides
        // and the join type.
        assertEquals(List.of(String.valueOf(f.mainEntity), "hrpi_employee", "hrpi_empposorgrel", "left"),
            List.of(rel.getEntityId(), rel.getEntityAlias(), rel.getJoinEntityAlias(), rel.getJoinType()));
        WarnEntityRelationBo.Condition condition = rel.getConditions().get(0);
        assertEquals(List.of("hrpi_employee.id", "=", "hrpi_empposorgrel.employee.id"),
            List.of(condition.getLeftProp(), condition.getCompareType(), condition.getRightProp()));
    }
}
