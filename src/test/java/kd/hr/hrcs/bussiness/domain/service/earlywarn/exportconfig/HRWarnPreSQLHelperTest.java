/*
 * Exports warning scenes and schemes to SQL script files and checks what those scripts contain.
 * The Fixture saves two scenes and a scheme on scene A through HRBaseServiceHelper. While doing so
 * it records a (table, key) pair for each row the ORM wrote. export() runs HRWarnPreSQLHelper on a
 * bare list plugin and turns the URLs the stub view opened into files through TempFileCache. The
 * tests check file names, headers, one INSERT per recorded key, quote doubling and delete order. A
 * last test replays the scripts into an empty second H2 database and compares every recorded row
 * column by column with the source database.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.exportconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.stub.Metadata;
import kd.bos.stub.StubFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Exports scenes and schemes saved through the ORM and reads the saved scripts back. */
class HRWarnPreSQLHelperTest {

    /** Two scenes (the first with objects, a relation and a calculated field) and a scheme on the first. */
    private static final class Fixture {
        // table, key, table, key, ... of the rows of scene A, scene B and the scheme
        final List<Object> keysA = new ArrayList<>();
        /**
         * Pairs are flat: even indexes hold table names, odd indexes the key to look for in that
         * table.
         */
        final List<Object> keysB = new ArrayList<>();
        final List<Object> keysS = new ArrayList<>();
        long sceneA;
        long sceneB;
        long scheme;

        /**
         * Scene A is built first, and the scheme points at it, so a scheme export must also carry
         * scene A's rows.
         */
        Fixture() {
            sceneA = scene("A", keysA);
            sceneB = scene("B", keysB);
            DynamicObject s = save("hrcs_warnscheme", o -> {
                o.set("number", "S-" + sceneA);
                o.set("name", "方案");
                o.set("warnscene", sceneA);
                // An apostrophe and a CR LF, later expected in the script as a doubled quote with
                // the line break kept.
                o.set("msgmain", "It's\r\nsecond line");
                o.set("isopen", true);
                o.set("createtime", new Date());
            });
            scheme = (Long) s.getPkValue();
            // Localized tables are keyed by the entity id followed by "_zh_CN", recorded as a
            // string.
            Collections.addAll(keysS, "T_HRCS_WARNSCHEME", scheme, "T_HRCS_WARNSCHEME_L", scheme + "_zh_CN");
        }

        /** A scene with its permission rows; scene A also gets objects, a relation and a calculated field. */
        private long scene(String number, List<Object> keys) {
            DynamicObject scene = save("hrcs_warnscene", o -> {
                o.set("number", number + "-" + System.nanoTime());
                o.set("name", "场景" + number);
                // A JSON-like value with both quote kinds, so the escaping of the exported string
                // is exercised.
                o.set("datafilter", "{\"a\":'x'}");
                o.set("permrc", true);
                o.set("createtime", new Date());
                o.getDynamicObjectCollection("warnrcpermentryentity").addNew().set("fieldalias", "f1");
                DynamicObject perm = o.getDynamicObjectCollection("warndatapermentryentity").addNew();
                perm.set("fieldname", "org");
                perm.set("datapermname", "组织");
            });
            long id = (Long) scene.getPkValue();
            // The first data-permission entry's id keys both its own row and its localized row.
            Object dataPermId = scene.getDynamicObjectCollection("warndatapermentryentity").get(0).getPkValue();
            Collections.addAll(keys, "T_HRCS_WARNSCENE", id, "T_HRCS_WARNSCENE_L", id + "_zh_CN",
                "T_HRCS_WARNRCPERM", scene.getDynamicObjectCollection("warnrcpermentryentity").get(0).getPkValue(),
                "T_HRCS_WARNDATAPERM", dataPermId, "T_HRCS_WARNDATAPERM_L", dataPermId + "_zh_CN");
            // Identity comparison: only the call that was given keysA adds objects, a relation and
            // a calculated field.
            if (keys != keysA) {
                return id;
            }
            Object[] joins = new Object[2];
            for (int i = 0; i < 2; i++) {
                // A copy of i that is effectively final, so the lambda below may capture it.
                int index = i;
                joins[i] = save("hrcs_warnscenejoinentity", o -> {
                    o.set("entitynumber", "hrpi_employee" + index);
                    o.set("entityname", "员工" + index);
                    // Index 0 becomes the main entity and index 1 the joined one; the relation
                    // below links them in that order.
                    o.set("type", index == 0 ? "main" : "join");
                    o.set("source", "warnscene");
                    o.set("sourceid", id);
                }).getPkValue();
                Collections.addAll(keys, "T_HRCS_WARNOBJECTENTITY", joins[i], "T_HRCS_WARNOBJECTENTITY_L", joins[i] + "_zh_CN");
            }
            DynamicObject rel = save("hrcs_warnsceneentityrel", o -> {
                o.set("entityid", joins[0]);
                o.set("joinentityid", joins[1]);
                o.set("jointype", "left");
                o.set("source", "warnscene");
                o.set("sourceid", id);
                // One condition entry, so a row is written to the relation-condition table.
                o.getDynamicObjectCollection("conditionentry").addNew().set("leftprop", "id");
            });
            Collections.addAll(keys, "T_HRCS_WARNOBJECTRELATION", rel.getPkValue(),
                "T_HRCS_WARNOBJECTRELCON", rel.getDynamicObjectCollection("conditionentry").get(0).getPkValue());
            DynamicObject cal = save("hrcs_warncalfield", o -> {
                o.set("number", "CF");
                o.set("name", "计算");
                // A single quote and a bare LF, expected in the scene script as 'a = ''x'';\nb'.
                o.set("expr", "a = 'x';\nb");
                o.set("source", "warnSceneAd");
                o.set("sourceid", id);
                o.getDynamicObjectCollection("reffieldentry").addNew().set("reffieldalias", "emp.name");
                o.getDynamicObjectCollection("pluginparams").addNew().set("paramnumber", "p1");
            });
            Collections.addAll(keys, "T_HRCS_WARNCALFIELD", cal.getPkValue(), "T_HRCS_WARNCALFIELD_L", cal.getPkValue() + "_zh_CN",
                "T_HRCS_WARNCALREFFIELD", cal.getDynamicObjectCollection("reffieldentry").get(0).getPkValue(),
                "T_HRCS_WARNCALPLUGINPARAM", cal.getDynamicObjectCollection("pluginparams").get(0).getPkValue());
            return id;
        }

        /**
         * Returns the object it saved, not a reloaded copy; the callers read primary keys and
         * entry ids from it after saveOne.
         */
        private static DynamicObject save(String entity, java.util.function.Consumer<DynamicObject> fill) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            DynamicObject o = helper.generateEmptyDynamicObject();
            fill.accept(o);
            helper.saveOne(o);
            return o;
        }
    }

    /**
     * scenes picks the scene or the scheme export; one file comes back for each URL the view
     * opened, and none if it opened none.
     */
    private static List<Path> export(boolean scenes, List<Long> ids) {
        AbstractListPlugin list = new AbstractListPlugin();
        if (scenes) {
            new HRWarnPreSQLHelper().generateHRWarnScenePreSQLFile(list, ids);
        } else {
            new HRWarnPreSQLHelper().generateHRWarnSchemePreSQLFile(list, ids);
        }
        List<Path> files = new ArrayList<>();
        ((StubFormView) list.getView()).getOpenedUrls().forEach(url -> files.add(TempFileCache.fileOf(url)));
        return files;
    }

    /**
     * Each pair needs a script line that starts with "INSERT INTO <table> (" and contains the key
     * somewhere; the key is matched as a substring, not by column.
     */
    private static void assertInserted(String script, List<Object> keys) {
        for (int i = 0; i < keys.size(); i += 2) {
            String insert = "INSERT INTO " + keys.get(i) + " (";
            String key = String.valueOf(keys.get(i + 1));
            assertTrue(script.lines().anyMatch(l -> l.startsWith(insert) && l.contains(key)), insert + key);
        }
    }

    @Test
    void sceneScriptNamesEveryRow() throws Exception {
        Fixture f = new Fixture();
        List<Path> files = export(true, List.of(f.sceneA, f.sceneB));
        // Both scenes end up in one file, not one file per scene.
        assertEquals(1, files.size());
        // The file name ends with the id of the first scene in the list.
        assertTrue(files.get(0).getFileName().toString().endsWith("_1.5.274_hrcs_warn_scene_initsql_" + f.sceneA + "_04.sql"));
        String script = Files.readString(files.get(0), StandardCharsets.UTF_8);
        assertTrue(script.startsWith("/****** HR WarnScene SQL ******/\r\n"));
        assertInserted(script, f.keysA);
        assertInserted(script, f.keysB);
        // A scene export writes no scheme rows.
        assertFalse(script.contains("INSERT INTO T_HRCS_WARNSCHEME"));
        assertTrue(script.contains("'a = ''x'';\nb'"));
        // One delete covers both exported scene ids, in list order.
        assertTrue(script.contains("DELETE FROM T_HRCS_WARNCALFIELD WHERE FSOURCEID IN (" + f.sceneA + "," + f.sceneB + ");"));
        // child rows are deleted while their parent rows still identify them
        assertTrue(script.indexOf("DELETE FROM T_HRCS_WARNCALREFFIELD") < script.indexOf("DELETE FROM T_HRCS_WARNCALFIELD WHERE"));
    }

    @Test
    void schemeScriptNamesSchemeAndItsScene() throws Exception {
        Fixture f = new Fixture();
        List<Path> files = export(false, List.of(f.scheme));
        assertEquals(1, files.size());
        // The scheme file name ends with fourteen digits before ".sql".
        assertTrue(files.get(0).getFileName().toString().matches(".+_hrcs_warn_scheme_initsql_\\d{14}\\.sql"));
        String script = Files.readString(files.get(0), StandardCharsets.UTF_8);
        assertTrue(script.startsWith("/****** HR WarnScheme SQL ******/\r\n"));
        assertInserted(script, f.keysS);
        // Scene A's rows come along with the scheme because the scheme refers to that scene.
        assertInserted(script, f.keysA);
        assertTrue(script.contains("'It''s\r\nsecond line'"));
        // No row is inserted whose values start with scene B's id.
        assertFalse(script.contains(") VALUES (" + f.sceneB + ","));
    }

    @Test
    void emptyIdListExportsNothing() {
        // Neither export produces a file for an empty id list.
        assertTrue(export(true, Collections.emptyList()).isEmpty());
        assertTrue(export(false, Collections.emptyList()).isEmpty());
    }

    @Test
    void scriptRecreatesRowsInEmptyDatabase() throws Exception {
        Fixture f = new Fixture();
        Path schemeScript = export(false, List.of(f.scheme)).get(0);
        Path sceneScript = export(true, List.of(f.sceneB)).get(0);
        // The source is the database the fixtures were saved into, taken from kd.db.url when set,
        // else an in-memory H2 URL.
        String source = System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
        try (Connection src = DriverManager.getConnection(source, "sa", "");
             Connection copy = DriverManager.getConnection("jdbc:h2:mem:export_copy", "sa", "");
             Statement st = copy.createStatement()) {
            // The copy starts with the schema only, so every row found afterwards came from the
            // two scripts.
            for (String ddl : Metadata.schemaDdl()) {
                st.execute(ddl);
            }
            // The scheme script brings the scheme and scene A; the scene script adds scene B.
            st.execute(Files.readString(schemeScript, StandardCharsets.UTF_8));
            st.execute(Files.readString(sceneScript, StandardCharsets.UTF_8));
            List<Object> keys = new ArrayList<>(f.keysS);
            keys.addAll(f.keysA);
            keys.addAll(f.keysB);
            for (int i = 0; i < keys.size(); i += 2) {
                String table = keys.get(i).toString();
                Object key = keys.get(i + 1);
                // Localized tables are looked up by fpkid and entry tables by fentryid, others by
                // fid; T_HRCS_WARNDATAPERM_L ends with _L, so it is tested before the PERM pattern
                // and uses fpkid.
                String column = table.endsWith("_L") ? "fpkid" : table.matches(".*(PERM|RELCON|REFFIELD|PARAM)") ? "fentryid" : "fid";
                // For the scheme's main table only the listed columns are compared; every other
                // table is compared in full.
                String columns = table.startsWith("T_HRCS_WARNSCHEME") && !table.endsWith("_L")
                    ? "fid, fnumber, fname, fwarnsceneid, fmsgmain, fisopen, fcreatetime" : "*";
                // The key is quoted because localized keys are strings such as an id followed by
                // "_zh_CN".
                String sql = "SELECT " + columns + " FROM " + table + " WHERE " + column + " = '" + key + "'";
                List<Object> expected = row(src, sql);
                // The row must exist in the source, so an empty result on both sides cannot pass.
                assertFalse(expected.isEmpty(), sql);
                assertEquals(expected, row(copy, sql), sql);
            }
        }
    }

    /**
     * Flattens every column of every row returned into one list, in row order, so two result sets
     * compare with equals.
     */
    private static List<Object> row(Connection con, String sql) throws Exception {
        List<Object> values = new ArrayList<>();
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    values.add(rs.getObject(i));
                }
            }
        }
        return values;
    }
}
