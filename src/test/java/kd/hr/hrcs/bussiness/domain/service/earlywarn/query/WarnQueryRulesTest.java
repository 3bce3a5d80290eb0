/*
 * Tests the rules behind WarnQueryUtils.queryDataByWarnSchemeId against data built by
 * WarnQueryTestData. That data consists of employees numbered from a per-test tag, plus a
 * head-office org. Each query builds a scene with a data filter and a scheme on that scene whose
 * message table lines, written as "#alias:seqrule", set the queried columns and the sort.
 * Assertions compare rows of one column against the tagged numbers. The tests cover how conditions
 * combine, how seqrules order rows, how calculated fields on unqueried fields drop out, and how
 * MultiLangFieldLoader fills another language's values.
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

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldConfVO;

/** The rules a scheme's query rests on: its data filter, its sort and the calculated fields it keeps. */
class WarnQueryRulesTest {
    /**
     * JUnit makes a new instance for each test by default, so each test gets its own tagged data.
     */
    private final WarnQueryTestData data = new WarnQueryTestData();

    private static DataSet query(long scene, String... tableLines) {
        // The scheme is on a scene with locale zh_CN. The remaining arguments are null.
        long scheme = scheme("scene", scene, null, null, null, "zh_CN", tableLines);
        return WarnQueryUtils.queryDataByWarnSchemeId(context(scheme), scheme).get();
    }

    private List<List<Object>> numbers(String dataFilter, String... tableLines) {
        return rows(query(scene(dataFilter), tableLines), "hrpi_employee.number");
    }

    @Test
    void dataFilterJoinsItsConditionsByBracketsAndOr() {
        // Each condition is written as "field|operator|value". T3 keeps employees whose admin org
        // is head office, which the results show holds for employee 2 but not employee 1.
        String[] conditions = {"hrpi_employee.number|=|" + data.tag + "-1", "hrpi_employee.number|=|" + data.tag + "-2",
            "hrpi_empposorgrel.adminorg.id|=|" + data.hq};
        assertEquals(data.numbers(2), numbers(dataFilter("(T1 or T2) and T3", conditions), "#hrpi_employee.number:2"));
        // Without brackets, "and" binds tighter: T1 or (T2 and T3) keeps employees 1 and 2.
        assertEquals(data.numbers(1, 2), numbers(dataFilter("T1 or T2 and T3", conditions), "#hrpi_employee.number:2"));
        JSONObject listed = JSON.parseObject(dataFilter(null, conditions));
        // Brackets and logical operators given per condition in conditionExpressList give the same
        // grouping as "(T1 or T2) and T3".
        listed.put("conditionExpressList", JSON.parseArray("[{\"name\":\"T1\",\"leftBracket\":\"(\",\"logical\":\"or\"},"
            + "{\"name\":\"T2\",\"rightBracket\":\")\",\"logical\":\"and\"},{\"name\":\"T3\"}]"));
        assertEquals(data.numbers(2), numbers(listed.toJSONString(), "#hrpi_employee.number:2"));
    }

    @Test
    void rowsAreSortedByTheMessageTableSeqrules() {
        // The like prefix matches all four tagged employees.
        String mine = dataFilter("T1", "hrpi_employee.number|like|" + data.tag + "-");
        // "1" leaves a line out of the sort; "2" ascending, "3" descending, in the table's order
        assertEquals(data.numbers(1, 3, 4, 2),
            numbers(mine, "#hrpi_employee.name:1", "#hrpi_empposorgrel.adminorg.number:3", "#hrpi_employee.number:2"));
        // Org ascending, then number descending, reverses the order of the first query.
        assertEquals(data.numbers(2, 4, 3, 1),
            numbers(mine, "#hrpi_empposorgrel.adminorg.number:2", "#hrpi_employee.number:3"));
    }

    @Test
    void calculatedFieldsReferringToFieldsNotQueriedAreDropped() {
        long scene = scene(dataFilter("T1", "hrpi_employee.number|=|" + data.tag + "-1"));
        // "lost" uses a field of hrpi_assignment, which the query does not read, and "onlost" uses
        // "lost" through its "calfield:" reference. Both are dropped, so the drop follows the
        // chain.
        long lost = calField(scene, "lost", "hrpi_assignment.adminorg.name", null, null, "hrpi_assignment.adminorg.name");
        calField(scene, "onlost", "lost || '!'", null, null, "calfield:" + lost);
        calField(scene, "kept", "hrpi_employee.number || '!'", null, null, "hrpi_employee.number");
        DataSet rows = query(scene, "#hrpi_employee.number:1");
        // getFieldIndex returns -1 for a column that is missing.
        assertEquals(List.of(-1, -1), List.of(rows.getRowMeta().getFieldIndex("lost", false),
            rows.getRowMeta().getFieldIndex("onlost", false)));
        // "kept" refers to a queried field and evaluates to the number with "!" appended.
        assertEquals(List.of(List.of(data.tag + "-1!")), rows(rows, "kept"));
    }

    /** A multilingual field's values in each language are found by a text key as by a number. */
    @Test
    void multilingualValuesOfATextKeyedEntity() {
        String key = "obj" + data.tag;
        // The entity's key is text, and its en_US name is in the _l table.
        sql("INSERT INTO t_meta_entityobject (fid, fnumber, fname) VALUES (?, ?, '对象')", key, key);
        sql("INSERT INTO t_meta_entityobject_l (fpkid, fid, flocaleid, fname) VALUES (?, ?, 'en_US', 'Object')", key + "_en_US", key);
        WarnMultiFieldConfVO field = new WarnMultiFieldConfVO();
        field.setEntityNumber("bos_entityobject");
        field.setPkField("id");
        field.setPkType("string");
        field.setFieldKey("name");
        field.setFieldAlias("obj.name");
        field.setFieldIdAlias("obj.id");
        RowMeta meta = new RowMeta(new Field[] {new Field("obj.id", DataType.StringType), new Field("obj.name", DataType.StringType)});
        // The loader reads obj.name again in en_US by obj.id and adds the column "obj.name|en_US".
        DataSet loaded = new MultiLangFieldLoader(List.of("en_US")).reloadSpecialField(
            new DataSet(meta, List.<Object[]>of(new Object[] {key, "对象"})), List.of(field));
        assertEquals(List.of(List.of("Object")), rows(loaded, "obj.name|en_US"));
    }
}
