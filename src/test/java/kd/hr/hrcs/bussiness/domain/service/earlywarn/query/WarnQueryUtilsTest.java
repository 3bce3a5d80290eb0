/*
 * Checks the query step of an early-warning run on the data built by WarnQueryTestData, for a
 * scene scheme, a business-object scheme, a plugin-computed field and an unknown scheme id. Each
 * test builds a scheme and fills its run context with context(). It then asks
 * queryDataCountByWarnSchemeId for the count and queryDataByWarnSchemeId for the rows, and reads
 * the rows back column by column. Only employees 1, 3 and 4 sit in the rd organisation, so a
 * filter on rd plus an exclusion of employee 4 leaves two rows.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.query.WarnQueryTestData.calField;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.query.WarnQueryTestData.context;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.query.WarnQueryTestData.dataFilter;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.query.WarnQueryTestData.rows;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.query.WarnQueryTestData.scene;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.query.WarnQueryTestData.scheme;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.query.WarnQueryTestData.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Database;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

/** The data step of a run as GetDataAction takes it: the count, then the rows of the scheme's query. */
class WarnQueryUtilsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own organisations
     * and employees under a fresh tag, and filtering on data.rd keeps other tests' employees out
     * of the result.
     */
    private final WarnQueryTestData data = new WarnQueryTestData();

    @Test
    void sceneSchemeGivesTheFilteredRowsInOrderWithCalculatedFieldsAndEachLanguage() {
        // The scene keeps employees of rd only (1, 3 and 4); the scheme's base condition then
        // drops employee 4, which leaves the two rows counted below.
        long scene = scene(dataFilter("T1", "hrpi_empposorgrel.adminorg.id|=|" + data.rd));
        calField(scene, "numorg", "hrpi_employee.number || '@' || hrpi_empposorgrel.adminorg.number", null, null,
            "hrpi_employee.number", "hrpi_empposorgrel.adminorg.number");
        // LeaderUser yields the true name of the user of an employee's direct superior: employee 1
        // gets the true name of employee 2's user, and employee 3 has no superior and gets an
        // empty string.
        calField(scene, "leader", "LeaderUser(hrpi_employee.id)", null, null, "hrpi_employee.id");
        String notFour = "{\"baseConditionBos\":[{\"fieldAlias\":\"hrpi_employee.number\",\"operator\":\"!=\",\"selectValue\":\""
            + data.tag + "-4\"}]}";
        // Locale "zh_CN,en_US" makes the query carry the multilingual name once per language, read
        // as alias|zh_CN and alias|en_US; with rule 3 on the number line the rows come out
        // employee 3 before employee 1.
        long scheme = scheme("scene", scene, null, null, notFour, "zh_CN,en_US", "#hrpi_employee.number:3", "#hrpi_employee.name:1");
        EarlyWarnContext context = context(scheme);

        assertEquals(2, WarnQueryUtils.queryDataCountByWarnSchemeId(context, scheme));
        String org = "@RD" + data.tag;
        // numorg joins the number, '@' and the organisation number, e.g. tag-3 gives tag-3@RDtag.
        assertEquals(List.of(List.of(data.tag + "-3", "员工3", "Emp3", data.tag + "-3" + org, ""),
                List.of(data.tag + "-1", "员工1", "Emp1", data.tag + "-1" + org, "王二")),
            rows(WarnQueryUtils.queryDataByWarnSchemeId(context, scheme).get(),
                "hrpi_employee.number", "hrpi_employee.name|zh_CN", "hrpi_employee.name|en_US", "numorg", "leader"));
    }

    @Test
    void bizObjSchemeGivesTheFilteredRowsOfItsEntityInOrder() {
        // With no scene, the filter sits in the scheme itself, and T1 and T2 must both hold: rd
        // only, minus employee 4.
        String filter = dataFilter("T1 and T2", "hrpi_empposorgrel.adminorg.id|=|" + data.rd,
            "hrpi_empposorgrel.employee.number|!=|" + data.tag + "-4");
        long scheme = scheme("bizobj", 0L, "hrpi_empposorgrel", filter, null, "zh_CN,en_US",
            "#hrpi_empposorgrel.employee.number:3", "#hrpi_empposorgrel.adminorg.name:1");
        EarlyWarnContext context = context(scheme);

        assertEquals(2, WarnQueryUtils.queryDataCountByWarnSchemeId(context, scheme));
        // The organisation name is read from t_haos_adminorg_l, one column per selected language.
        assertEquals(List.of(List.of(data.tag + "-3", "研发部", "R&D"), List.of(data.tag + "-1", "研发部", "R&D")),
            rows(WarnQueryUtils.queryDataByWarnSchemeId(context, scheme).get(), "hrpi_empposorgrel.employee.number",
                "hrpi_empposorgrel.adminorg.name|zh_CN", "hrpi_empposorgrel.adminorg.name|en_US"));
    }

    @Test
    void pluginFieldIsComputedByTheSampleServiceFromItsParameters() {
        long scene = scene(dataFilter("T1", "hrpi_empposorgrel.adminorg.id|=|" + data.rd));
        long service = Database.nextId();
        // The plugin service row refers to app hrcs in cloud HRC; MERGE keyed on fid creates these
        // rows or rewrites the same values, so every test can run it.
        sql("MERGE INTO t_meta_bizcloud (fid, fnumber, fname) KEY (fid) VALUES ('HRC', 'HRC', 'HR')");
        sql("MERGE INTO t_meta_bizapp (fid, fnumber, fname, fbizcloudid) KEY (fid) VALUES ('hrcs', 'hrcs', 'hrcs', 'HRC')");
        sql("INSERT INTO t_hrcs_warnpluginservice (fid, fnumber, fname, fbizappid, fbizcloudid, fservicepath) VALUES (?, ?, 'p', 'hrcs', 'HRC', ?)",
            service, "P" + service, "kd.hr.hrcs.bussiness.domain.service.earlywarn.query.test.TestPluginFieldService");
        // Configuration way "2" with a service id and no expression makes plug a plugin field;
        // parameters p1 and p2 map to the number and the organisation name.
        long plugin = calField(scene, "plug", null, "2", service, "hrpi_employee.number", "hrpi_empposorgrel.adminorg.name");
        sql("INSERT INTO t_hrcs_warncalpluginparam (fentryid, fid, fseq, fparamnumber, finparamfieldalias) VALUES "
            + "(?, ?, 0, 'p1', 'hrpi_employee.number'), (?, ?, 1, 'p2', 'hrpi_empposorgrel.adminorg.name')",
            Database.nextId(), plugin, Database.nextId(), plugin);
        // Without a base condition all three rd employees stay, and with zh_CN as the only locale
        // the organisation name is the Chinese one.
        long scheme = scheme("scene", scene, null, null, null, "zh_CN", "#hrpi_employee.number:3", "#plug:1");

        // p1 then p2, joined with "/"
        assertEquals(List.of(List.of(data.tag + "-4/研发部"), List.of(data.tag + "-3/研发部"), List.of(data.tag + "-1/研发部")),
            rows(WarnQueryUtils.queryDataByWarnSchemeId(context(scheme), scheme).get(), "plug"));
    }

    @Test
    void unknownSchemeIsABusinessError() {
        long missing = Database.nextId();
        // For an id with no scheme row, context() holds neither scheme nor scene, and both the
        // count and the row query fail with a business exception instead of returning nothing.
        assertThrows(KDBizException.class, () -> WarnQueryUtils.queryDataCountByWarnSchemeId(context(missing), missing));
        assertThrows(KDBizException.class, () -> WarnQueryUtils.queryDataByWarnSchemeId(context(missing), missing));
    }
}
