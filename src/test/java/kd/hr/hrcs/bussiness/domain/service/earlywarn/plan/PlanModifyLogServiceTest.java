/*
 * Tests how PlanModifyLogService records changes to message bodies and tables. saveModifyLog
 * writes an hbss_logview row for the scheme. If the app cache holds a log id under the user,
 * entity and scheme-number key, it merges into that row and clears the key. writeLogOfConf and
 * writeLogOfTable append entries with f set to "+", "" or "-" (added, changed, removed) and k set
 * to the row id, or "0" for a new row. Each entry has a caption c and per-field o/n pairs (old and
 * new), with aliases shown back as codes.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture.msgContent;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture;

class PlanModifyLogServiceTest {
    private static final Map<String, String> NAME_TO_ALIAS = Map.of("c1", "#hrpi_employee.name", "c2", "#hrpi_employee.number");

    @Test
    void createsLogOrMergesIntoCachedOne() {
        WarnFixture f = new WarnFixture();
        String id = String.valueOf(f.scheme);
        // A single body entry, written under entrymsgconf.
        JSONArray conf = JSON.parseArray("[{\"f\":\"\",\"k\":\"1\"}]");
        // No cache key exists yet, so this creates a new log row keyed by the scheme id.
        PlanModifyLogService.saveModifyLog("hrcs_warnscheme", id, f.schemeNumber, conf, new JSONArray());
        HRBaseServiceHelper logs = new HRBaseServiceHelper("hbss_logview");
        DynamicObject[] created = logs.loadDynamicObjectArray(new QFilter[] {new QFilter("modifybillid", "=", id)});
        assertEquals(1, created.length);
        assertEquals("i4app", created[0].getDynamicObject("bizapp").getPkValue());
        assertEquals(JSON.parseObject("{k:'" + id + "',c:'" + f.schemeNumber + "',entrymsgconf:[{f:'',k:'1'}]}"),
            JSON.parseObject(created[0].getString("modifyContent")));

        // the scheme's save logged already: its log id waits in the app cache
        String key = RequestContext.get().getCurrUserId() + "hrcs_warnscheme" + f.schemeNumber;
        HRAppCache.get("hrcs").put(key, created[0].getPkValue());
        JSONArray table = JSON.parseArray("[{\"f\":\"+\",\"k\":\"0\"}]");
        // With the cache key set, the table entries join the cached row as entrymsgtable and no
        // new row is made.
        PlanModifyLogService.saveModifyLog("hrcs_warnscheme", id, f.schemeNumber, new JSONArray(), table);
        JSONObject merged = JSON.parseObject(logs.loadSingle(created[0].getPkValue()).getString("modifyContent"));
        assertEquals(conf, merged.getJSONArray("entrymsgconf"));
        assertEquals(table, merged.getJSONArray("entrymsgtable"));
        // The merge removes the cache key, so the next save makes a new row.
        assertNull(HRAppCache.get("hrcs").get(key, Long.class));
        assertEquals(1, logs.loadDynamicObjectArray(new QFilter[] {new QFilter("modifybillid", "=", id)}).length);
    }

    /** Entries written in short form, as JSON text (compared as text: null values drop out). */
    private static String json(String entries) {
        // The round trip drops null values, so an entry like {o:null,n:'x'} becomes {"n":"x"}.
        // This lets the expected text leave out absent fields.
        return JSON.toJSONString(JSON.parseArray(entries));
    }

    @Test
    void bodyEntriesForAddedChangedAndRemovedRows() {
        DynamicObject stored = row("hrcs_warnmsgconf", "id", 7L, "msgtitle", "[#hrpi_employee.name]", "msgmain", "M",
            "msgconclusion", "E");
        DataEntityPropertyCollection properties = stored.getDynamicObjectType().getProperties();
        JSONArray log = new JSONArray();
        // An empty stored row with "+" gives key "0" and all three fields with o ''.
        PlanModifyLogService.writeLogOfConf(log, "+", properties, row("hrcs_warnmsgconf"), msgContent("[c1]", "M", "E"), NAME_TO_ALIAS);
        // Only msgmain differs. The stored alias title maps back to [c1], which equals the new
        // title, so the title gets no entry.
        PlanModifyLogService.writeLogOfConf(log, "", properties, stored, msgContent("[c1]", "M2", "E"), NAME_TO_ALIAS);
        // Content identical to the stored row adds no entry at all.
        PlanModifyLogService.writeLogOfConf(log, "", properties, stored, msgContent("[c1]", "M", "E"), NAME_TO_ALIAS);
        // A removal passes null content, so every field goes from its code form to ''.
        PlanModifyLogService.writeLogOfConf(log, "-", properties, stored, null, NAME_TO_ALIAS);
        assertEquals(json("["
            + "{f:'+',k:'0',c:'预警消息配置',entrymsgtitle:{o:'',n:'[c1]',c:'消息标题'},entrymsgmain:{o:'',n:'M',c:'消息正文'},"
            + "entrymsgconclusion:{o:'',n:'E',c:'消息结束语'}},"
            + "{f:'',k:'7',c:'预警消息配置',entrymsgmain:{o:'M',n:'M2',c:'消息正文'}},"
            + "{f:'-',k:'7',c:'预警消息配置',entrymsgtitle:{o:'[c1]',n:'',c:'消息标题'},entrymsgmain:{o:'M',n:'',c:'消息正文'},"
            + "entrymsgconclusion:{o:'E',n:'',c:'消息结束语'}}]"), JSON.toJSONString(log));
    }

    @Test
    void tableEntriesForAddedChangedAndRemovedRows() {
        DynamicObject stored = row("hrcs_warnmsgtable", "id", 8L, "titleline", "姓名", "dataline", "#hrpi_employee.name",
            "seqrule", "2");
        DataEntityPropertyCollection properties = stored.getDynamicObjectType().getProperties();
        JSONArray log = new JSONArray();
        // The caption number is the index plus one. Seqrule "3" is shown as descending, with no o
        // because the empty row has none.
        PlanModifyLogService.writeLogOfTable("+", log, 0, Map.of("titleline", "工号", "dataline", "c2", "seqrule", "3"),
            row("hrcs_warnmsgtable"), properties, NAME_TO_ALIAS);
        // Only dataline differs: the stored alias is shown back as c1. Seqrule "2" is unchanged,
        // so it gets no entry.
        PlanModifyLogService.writeLogOfTable("", log, 1, Map.of("titleline", "姓名", "dataline", "c2", "seqrule", "2"),
            stored, properties, NAME_TO_ALIAS);
        // On removal, the stored seqrule "2" is shown as ascending.
        PlanModifyLogService.writeLogOfTable("-", log, 2, null, stored, properties, NAME_TO_ALIAS);
        assertEquals(json("["
            + "{f:'+',k:'0',c:'预警消息表格.1',entrytitleline:{o:'',n:'工号',c:'表头'},entrydataline:{o:'',n:'c2',c:'数据行'},"
            + "entryseqrule:{n:'降序',c:'排序规则'}},"
            + "{f:'',k:'8',c:'预警消息表格.2',entrydataline:{o:'c1',n:'c2',c:'数据行'}},"
            + "{f:'-',k:'8',c:'预警消息表格.3',entrytitleline:{o:'姓名',n:'',c:'表头'},entrydataline:{o:'c1',n:'',c:'数据行'},"
            + "entryseqrule:{o:'升序',n:'',c:'排序规则'}}]"), JSON.toJSONString(log));
    }
}
