/*
 * Checks the upgrade that folds object templates into the scenes using them. The task clears the
 * scene's template id, takes over the template's data filter, and copies the template's entity
 * tables and relations, with their conditions, into the scene. The scene's own rows are repointed
 * or detached, and the template's calculated-field expression is merged into the scene's. The
 * second test calls upgrade() directly to trace how a scene filter and a template filter are
 * merged condition by condition.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.id;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.insert;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.number;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.rows;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.run;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.task.WarnSceneTplUpgradeTask;

class WarnSceneTplUpServiceTest {

    /**
     * A template filter with three conditions, T01 and (T02 or T03); the express list holds each
     * condition's brackets and the logic word that follows it.
     */
    private static final String TPL_FILTER = json("{'conditionList':[{'index':0,'name':'T01','param':'hrpi_employee.gender'},"
        + "{'index':1,'name':'T02','param':'hrpi_employee.age'},{'index':2,'name':'T03','param':'hrpi_employee.number'}],"
        + "'conditionExpressList':[{'name':'T01','logical':' and ','leftBracket':'','rightBracket':''},"
        + "{'name':'T02','logical':' or ','leftBracket':'(','rightBracket':''},{'name':'T03','logical':'','leftBracket':'','rightBracket':')'}],"
        + "'conditionExpressStr':'T01 and (T02 or T03)','conditionExpressType':'2'}");

    /**
     * Lets the JSON literals use single quotes; every single quote is swapped, so the text can
     * hold none of its own.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    private static long template(String filter) {
        long template = id();
        insert("t_hrcs_warnobjtpl", "fid", template, "fnumber", "TPL" + template, "fdatafilter", filter);
        return template;
    }

    private static long scene(long template, String filter) {
        long scene = id();
        insert("t_hrcs_warnscene", "fid", scene, "fnumber", "SC" + scene, "fwarnobjtplid", template, "fdatafilter", filter);
        return scene;
    }

    /**
     * Adds an entity table row under a template (source warnobjtpl) or a scene (warnscene);
     * longNumber places it in the join tree and core sets fiscore.
     */
    private static long joinEntity(String number, String type, String longNumber, String source, long sourceId, String core) {
        long entity = id();
        insert("t_hrcs_warnobjectentity", "fid", entity, "fentitynumber", number, "fentityalias", number, "ftype", type,
            "flongnumber", longNumber, "fsource", source, "fsourceid", sourceId, "fiscore", core);
        return entity;
    }

    private static long relation(long entity, long joinEntity, String source, long sourceId) {
        long relation = id();
        insert("t_hrcs_warnobjectrelation", "fid", relation, "fentityid", entity, "fjoinentityid", joinEntity, "fjointype", "left",
            "fsource", source, "fsourceid", sourceId);
        return relation;
    }

    /**
     * Each ref is {ref type, field alias, referenced calculated field id}, stored as one
     * t_hrcs_warncalreffield row with fseq 1.
     */
    private static long calField(String expr, String source, long sourceId, Object[]... refs) {
        long field = id();
        insert("t_hrcs_warncalfield", "fid", field, "fnumber", "AD" + field, "fexpr", expr, "fviewexpr", expr, "fsource", source,
            "fsourceid", sourceId);
        for (Object[] ref : refs) {
            insert("t_hrcs_warncalreffield", "fentryid", id(), "fid", field, "fseq", 1, "freftype", ref[0], "freffieldalias", ref[1],
                "frefcalfieldid", ref[2]);
        }
        return field;
    }

    /**
     * The field's references as type|alias|calfield id, joined by ';'.
     */
    private static String refs(long field) {
        return rows("SELECT freftype, freffieldalias, frefcalfieldid FROM t_hrcs_warncalreffield WHERE fid = ? ORDER BY fseq", field);
    }

    @Test
    void taskMovesTheTemplatesFilterConditionFieldTablesAndRelationsIntoTheScene() {
        long template = template(TPL_FILTER);
        // A blank scene filter, so the template's filter is expected back unchanged.
        long scene = scene(template, " ");
        long main = joinEntity("hrpi_employee", "main", "0", "warnobjtpl", template, "1");
        long join = joinEntity("hrpi_empposorgrel", "join", "0!1", "warnobjtpl", template, "1");
        long tplRelation = relation(main, join, "warnobjtpl", template);
        insert("t_hrcs_warnobjectrelcon", "fentryid", id(), "fid", tplRelation, "fseq", 1, "fleftprop", "hrpi_employee.id",
            "fcomparetype", "=", "frightprop", "hrpi_empposorgrel.employee.id");
        // The scene's own rows are a join table and a second hrpi_employee main, neither core; one
        // relation hangs from the template's main and one from the scene's own main.
        long own = joinEntity("hrpi_pernontsprop", "join", "0!3", "warnscene", scene, "0");
        long ownMain = joinEntity("hrpi_employee", "main", "0", "warnscene", scene, "0");
        relation(main, own, "warnscene", scene);
        long onOwnMain = relation(ownMain, own, "warnscene", scene);
        // ageField belongs to the template with source warnObjTpl; tplField (warnObjTplAd) refers
        // to hrpi_employee.age and ageField, and sceneField (warnSceneAd) refers to
        // hrpi_employee.age only.
        long ageField = calField("hrpi_employee.age", "warnObjTpl", template);
        long tplField = calField("b < 2", "warnObjTplAd", template, new Object[] {"entityfield", "hrpi_employee.age", 0L},
            new Object[] {"calfield", " ", ageField});
        long sceneField = calField("a > 1", "warnSceneAd", scene, new Object[] {"entityfield", "hrpi_employee.age", 0L});

        run(new WarnSceneTplUpgradeTask());

        assertEquals(0L, number("SELECT fwarnobjtplid FROM t_hrcs_warnscene WHERE fid = ?", scene));
        assertEquals(TPL_FILTER, value("SELECT fdatafilter FROM t_hrcs_warnscene WHERE fid = ?", scene));
        // The scene field's expression and the template field's are each bracketed and joined by
        // and, so a > 1 and b < 2 give (a > 1) and (b < 2); the scene field then carries both of
        // the template field's references, the age reference once, and the template field keeps
        // its own.
        assertEquals("(a > 1) and (b < 2)", value("SELECT fexpr FROM t_hrcs_warncalfield WHERE fid = ?", sceneField));
        assertEquals("entityfield|hrpi_employee.age|0;calfield| |" + ageField, refs(sceneField));
        assertEquals("entityfield|hrpi_employee.age|0;calfield| |" + ageField, refs(tplField));
        // the template's core tables are copied as plain tables, the scene's own copy of the main table is detached
        assertEquals("hrpi_employee|main|0;hrpi_empposorgrel|join|0;hrpi_pernontsprop|join|0",
            rows("SELECT fentitynumber, ftype, fiscore FROM t_hrcs_warnobjectentity WHERE fsource = 'warnscene' AND fsourceid = ? "
                + "ORDER BY flongnumber", scene));
        // The copies of the template's main and of its 0!1 join under the scene, used below to
        // check where the relations now point.
        long copiedMain = number("SELECT fid FROM t_hrcs_warnobjectentity WHERE fsourceid = ? AND ftype = 'main'", scene);
        long copiedJoin = number("SELECT fid FROM t_hrcs_warnobjectentity WHERE fsourceid = ? AND flongnumber = '0!1'", scene);
        assertEquals(0L, number("SELECT fsourceid FROM t_hrcs_warnobjectentity WHERE fid = ?", ownMain));
        // the template's relation is copied with its condition, the scene's relations follow the copies or are detached
        assertEquals(copiedMain + "|" + own + "|null;" + copiedMain + "|" + copiedJoin + "|hrpi_empposorgrel.employee.id",
            rows("SELECT r.fentityid, r.fjoinentityid, c.frightprop FROM t_hrcs_warnobjectrelation r LEFT JOIN t_hrcs_warnobjectrelcon c "
                + "ON c.fid = r.fid WHERE r.fsource = 'warnscene' AND r.fsourceid = ? ORDER BY r.fjoinentityid", scene));
        // onOwnMain started at the scene's own main, which was detached, so its source id is set
        // to 0 as well.
        assertEquals(0L, number("SELECT fsourceid FROM t_hrcs_warnobjectrelation WHERE fid = ?", onOwnMain));
    }

    /**
     * Scene T02 (index 0) and template T01..T03: the template's conditions follow the scene's highest index and name, its
     * expression string is renamed in one pass (T01 becomes T03 and stays so), and both groups are bracketed and joined by and.
     */
    @Test
    void templateConditionsAreRenumberedAfterTheScenesAndBracketedIntoItsFilter() {
        // The scene already uses T02 at index 0 with expression type "1", so the template's
        // conditions must take names and indexes after it.
        long scene = scene(template(TPL_FILTER), json("{'conditionList':[{'index':0,'name':'T02','param':'hrpi_employee.name'}],"
            + "'conditionExpressList':[{'name':'T02','logical':'','leftBracket':'','rightBracket':''}],'conditionExpressStr':'T02',"
            + "'conditionExpressType':'1'}"));

        // upgrade() is called without the task, so no schedule row is needed here.
        new WarnSceneTplUpService().upgrade();

        JSONObject merged = JSONObject.parseObject((String) value("SELECT fdatafilter FROM t_hrcs_warnscene WHERE fid = ?", scene));
        List<String> conditions = merged.getJSONArray("conditionList").stream().map(o -> (JSONObject) o)
            .map(c -> c.get("index") + ":" + c.get("name") + ":" + c.get("param")).collect(Collectors.toList());
        // Indexes continue from the scene's 0 and names from its T02: T01, T02 and T03 become T03,
        // T04 and T05 with indexes 1 to 3, each keeping its param.
        assertEquals(List.of("0:T02:hrpi_employee.name", "1:T03:hrpi_employee.gender", "2:T04:hrpi_employee.age",
            "3:T05:hrpi_employee.number"), conditions);
        JSONArray express = merged.getJSONArray("conditionExpressList");
        List<String> brackets = express.stream().map(o -> (JSONObject) o)
            .map(e -> "[" + e.get("leftBracket") + "]" + e.get("name") + "[" + e.get("rightBracket") + "]" + e.get("logical"))
            .collect(Collectors.toList());
        // The scene group gets " ( " before its first condition, then " )" and " and " after its
        // last; the template group gets "( " before T03, and " ) " is added after T05's own ")",
        // so T05's right bracket becomes ") ) ".
        assertEquals(List.of("[ ( ]T02[ )] and ", "[( ]T03[] and ", "[(]T04[] or ", "[]T05[) ) ]"), brackets);
        assertEquals(" ( T02 ) and ( T03 and (T04 or T05) ) ", merged.getString("conditionExpressStr"));
        // The merged filter takes expression type "2", replacing the scene's "1".
        assertEquals("2", merged.getString("conditionExpressType"));
    }
}
