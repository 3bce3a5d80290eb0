/*
 * Checks which query fields of the fixture scene isReceiverField accepts, judged by each field's
 * base data number: exactly four id fields, those of hrpi_employee, its user, hrpi_empposorgrel
 * and that entity's employee.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield.QueryFieldHelper;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

class WarnCalcReceiverServiceTest {

    @Test
    void idFieldsOfPersonEntitiesAreReceiverFields() {
        WarnCalcReceiverService service = WarnCalcReceiverService.getInstance();
        Set<String> receivers = QueryFieldHelper.getAllWarnQueryFields(
                WarningSceneService.getInstance().loadSceneDyById(new WarnFixture().scene)).stream()
            .filter(field -> service.isReceiverField(field.getBaseDataNum()))
            .map(WarnQueryFieldBo::getFieldAlias).collect(Collectors.toSet());
        assertEquals(Set.of("hrpi_employee.id", "hrpi_employee.user.id", "hrpi_empposorgrel.id", "hrpi_empposorgrel.employee.id"),
            receivers);
    }
}
