package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Database;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnSchemeService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield.QueryFieldHelper;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

/**
 * The data set of the query tests: two organisations (numbers "RD" + tag and "HQ" + tag), four employees (names in zh_CN and en_US) with
 * their assignments (1, 3, 4 in rd, 2 in hq; 2 is the direct superior of 1 and has a user), and
 * builders of scenes (hrpi_employee joined with hrpi_empposorgrel), schemes and calculated fields.
 */
final class WarnQueryTestData {
    final long rd = Database.nextId();
    final long hq = Database.nextId();
    /** Employee i's number is tag + "-" + i. */
    final String tag = "Q" + rd;

    WarnQueryTestData() {
        org(rd, "RD" + tag, "研发部", "R&D");
        org(hq, "HQ" + tag, "总部", "HQ");
        long[] emp = new long[5];
        long user = Database.nextId();
        sql("INSERT INTO t_sec_user (fid, fnumber, fname, ftruename) VALUES (?, ?, ?, ?)", user, "u" + user, "二", "王二");
        for (int i = 1; i <= 4; i++) {
            emp[i] = Database.nextId();
            sql("INSERT INTO t_hrpi_employee (fid, fnumber, fname, fuserid) VALUES (?, ?, ?, ?)", emp[i], tag + "-" + i,
                "员工" + i, i == 2 ? user : 0L);
            lang("t_hrpi_employee_l", emp[i], "员工" + i, "Emp" + i);
            sql("INSERT INTO t_hrpi_empposorgrel (fid, femployeeid, fpositionid, fadminorgid, fisprimary, fiscurrentdata) "
                + "VALUES (?, ?, 0, ?, '1', '1')", Database.nextId(), emp[i], i == 2 ? hq : rd);
        }
        sql("INSERT INTO t_hrpi_empsuprel (fid, femployeeid, fsuperiorid, fisdirect) VALUES (?, ?, ?, '1')",
            Database.nextId(), emp[1], emp[2]);
    }

    private static void org(long id, String number, String zh, String en) {
        sql("INSERT INTO t_haos_adminorg (fid, fnumber, fname, fparentorgid, fenable) VALUES (?, ?, ?, 0, '1')", id, number, zh);
        lang("t_haos_adminorg_l", id, zh, en);
    }

    private static void lang(String table, long id, String zh, String en) {
        sql("INSERT INTO " + table + " (fpkid, fid, flocaleid, fname) VALUES (?, ?, 'zh_CN', ?), (?, ?, 'en_US', ?)",
            id + "_zh_CN", id, zh, id + "_en_US", id, en);
    }

    /** A scene on hrpi_employee (main) left-joined with hrpi_empposorgrel by employee, with the data filter. */
    static long scene(String dataFilter) {
        long scene = Database.nextId();
        long main = Database.nextId();
        long join = Database.nextId();
        long rel = Database.nextId();
        sql("INSERT INTO t_hrcs_warnscene (fid, fnumber, fname, fenable, fstatus, fpermrc, fdatafilter) VALUES (?, ?, '场景', '1', 'C', '0', ?)",
            scene, "SC" + scene, dataFilter);
        sql("INSERT INTO t_hrcs_warnobjectentity (fid, fentitynumber, fentityalias, ftype, flongnumber, fsourceid, fsource, fiscore, findex) "
            + "VALUES (?, 'hrpi_employee', 'hrpi_employee', 'main', '0', ?, 'warnscene', '0', 0), "
            + "(?, 'hrpi_empposorgrel', 'hrpi_empposorgrel', 'join', '0!1', ?, 'warnscene', '0', 1)", main, scene, join, scene);
        sql("INSERT INTO t_hrcs_warnobjectrelation (fid, fentityid, fjointype, fjoinentityid, fsource, fsourceid) VALUES (?, ?, 'left', ?, 'warnscene', ?)",
            rel, main, join, scene);
        sql("INSERT INTO t_hrcs_warnobjectrelcon (fentryid, fid, fseq, fleftprop, fcomparetype, frightprop, frightproptype, flogictype) "
            + "VALUES (?, ?, 1, 'hrpi_employee.id', '=', 'hrpi_empposorgrel.employee.id', 'field', 'and')", Database.nextId(), rel);
        return scene;
    }

    /**
     * A scheme of the scene (sceneId) or, with warnType "bizobj", of the business object bizObj; its
     * message table has one row per "#alias:seqrule".
     */
    static long scheme(String warnType, long sceneId, String bizObj, String dataFilter, String baseCondition,
                       String localeId, String... tableLines) {
        long scheme = Database.nextId();
        if (bizObj != null) {
            sql("MERGE INTO t_meta_entityobject (fid, fnumber, fname) KEY (fid) VALUES (?, ?, ?)", bizObj, bizObj, bizObj);
        }
        sql("INSERT INTO t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fwarnsceneid, fwarnbizobj, fpushchannel, "
            + "flocaleid, fdatafilter, fbasecondition) VALUES (?, ?, '方案', '1', ?, ?, ?, 'msgcenter', ?, ?, ?)",
            scheme, "WS" + scheme, warnType, sceneId, bizObj, localeId, dataFilter, baseCondition);
        for (int i = 0; i < tableLines.length; i++) {
            String[] line = tableLines[i].split(":");
            sql("INSERT INTO t_hrcs_warnmsgtable (fid, fsourceid, fsourcetype, fchannel, flocaleid, ftitleline, fdataline, fseqrule, ffieldseq) "
                + "VALUES (?, ?, 'hrcs_warnscheme', 'msgcenter', 'zh_CN', ?, ?, ?, ?)", Database.nextId(), scheme, line[0], line[0], line[1], i);
        }
        return scheme;
    }

    /**
     * A calculated field of the scene (source "warnscene"); refs are the entity field aliases it
     * refers to, or "calfield:<id>" for a calculated field. Returns its id.
     */
    static long calField(long sceneId, String number, String expr, String confWay, Long pluginService, String... refs) {
        long id = Database.nextId();
        sql("INSERT INTO t_hrcs_warncalfield (fid, fnumber, fname, ftype, fvaluetype, fexpr, fsource, fsourceid, fconfway, "
            + "fpluginservice, findex) VALUES (?, ?, ?, 'expr', 'string', ?, 'warnscene', ?, ?, ?, 0)",
            id, number, number, expr, sceneId, confWay, pluginService == null ? 0L : pluginService);
        for (String ref : refs) {
            boolean cal = ref.startsWith("calfield:");
            sql("INSERT INTO t_hrcs_warncalreffield (fentryid, fid, fseq, freftype, freffieldalias, frefcalfieldid) VALUES (?, ?, 0, ?, ?, ?)",
                Database.nextId(), id, cal ? "calfield" : "entityfield", cal ? null : ref, cal ? Long.parseLong(ref.substring(9)) : 0L);
        }
        return id;
    }

    /** The run context as the engine fills it before GetDataAction (scene query fields, selected languages). */
    static EarlyWarnContext context(long schemeId) {
        DynamicObject scheme = new HRBaseServiceHelper("hrcs_warnscheme").loadSingle(schemeId);
        DynamicObject scene = scheme == null ? null : scheme.getDynamicObject("warnscene");
        EarlyWarnContext context = new EarlyWarnContext(scheme, scene, 0L, new ArrayList<>(), new ArrayList<>());
        if (scene != null) {
            List<WarnQueryFieldBo> queryFields = QueryFieldHelper.getAllWarnQueryFields(scene);
            AnalyseObjectUtil.setFieldControlType(queryFields);
            context.setWarnQueryFieldList(queryFields);
        }
        List<String> langs = WarnSchemeService.getSchemeSelLangKeys(scheme == null ? "zh_CN" : scheme.getString("localeid"));
        context.setAllSelLangKeys(langs);
        context.setLoadMultiData(langs.size() != 1 || !RequestContext.get().getLang().name().equals(langs.get(0)));
        return context;
    }

    /** The values of the given columns, one list per row. */
    static List<List<Object>> rows(DataSet dataSet, String... columns) {
        List<List<Object>> rows = new ArrayList<>();
        for (Row row : dataSet) {
            List<Object> values = new ArrayList<>();
            for (String column : columns) {
                values.add(row.get(column));
            }
            rows.add(values);
        }
        return rows;
    }

    /** A data filter (rule condition JSON): conditions T1, T2, ... each "param|operator|value", joined by express. */
    static String dataFilter(String express, String... conditions) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < conditions.length; i++) {
            String[] c = conditions[i].split("\\|");
            list.add(new JSONObject().fluentPut("name", "T" + (i + 1)).fluentPut("param", c[0]).fluentPut("operators", c[1])
                .fluentPut("value", c[2]));
        }
        return new JSONObject().fluentPut("conditionList", list).fluentPut("conditionExpressStr", express).toJSONString();
    }

    /** The rows of employees i, ... as one-value lists of their numbers. */
    List<List<Object>> numbers(int... employees) {
        List<List<Object>> rows = new ArrayList<>();
        for (int i : employees) {
            rows.add(List.of(tag + "-" + i));
        }
        return rows;
    }

    static void sql(String sql, Object... params) {
        Database.update(sql, params);
    }
}
