/*
 * Saves a scheme's message bodies and message tables through MsgConfigService and reads them back.
 * The source ids are fresh, so each scheme's rows belong to it alone. NAME_TO_ALIAS turns field
 * codes in square brackets into alias paths. Each save appends change entries to the JSONArray
 * passed in.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture.msgContent;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Database;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture;
import kd.hr.hrcs.common.model.earlywarn.MsgContent;

class MsgConfigServiceTest {
    /**
     * Keys are field codes, and one of them has a label after " | ". Values are the alias paths
     * written into the texts.
     */
    private static final Map<String, String> NAME_TO_ALIAS =
        Map.of("c1 | 姓名", "#hrpi_employee.name", "c2", "#hrpi_employee.number");

    @Test
    void savesBodyOnceAndReplacesTable() {
        MsgConfigService service = new MsgConfigService("hrcs_warnscheme", Database.nextId(), null);
        JSONArray log = new JSONArray();
        // The first save creates the body and logs an entry with f "+". The second save, on
        // channel "sms", updates that same row and logs f "".
        service.saveMsgCollection(NAME_TO_ALIAS, msgContent("[c1]", "[c2]", "[总数]"), log);
        MsgContent sms = msgContent("[c1]!", "[c2]", "[总数]");
        sms.setChannel("sms");
        service.saveMsgCollection(NAME_TO_ALIAS, sms, log);
        DynamicObject[] bodies = service.queryMsgCollection();
        assertEquals(1, bodies.length);
        // The stored title carries the alias in place of [c1], and the channel is the one last
        // saved.
        assertEquals(List.of("[#hrpi_employee.name]!", "sms"), List.of(bodies[0].getString("msgtitle"), bodies[0].getString("channel")));
        assertEquals(List.of("+", ""), log.stream().map(e -> ((JSONObject) e).getString("f")).collect(Collectors.toList()));

        // dataline values are NAME_TO_ALIAS keys, and seqrule is kept as given.
        List<Map> table = List.of(Map.of("titleline", "工号", "dataline", "c2", "seqrule", "2"),
            Map.of("titleline", "姓名", "dataline", "c1 | 姓名", "seqrule", "1"));
        service.saveMsgTableContent(table, NAME_TO_ALIAS, "zh_CN", "msgcenter", new JSONArray());
        // Saving the same table twice still leaves two rows, because each save replaces the table
        // instead of adding to it.
        service.saveMsgTableContent(table, NAME_TO_ALIAS, "zh_CN", "msgcenter", new JSONArray());
        // Rows come back in the order given, with each dataline rewritten to its alias.
        assertEquals(List.of("工号:#hrpi_employee.number:2", "姓名:#hrpi_employee.name:1"),
            Arrays.stream(service.queryMsgTableCollection())
                .map(r -> r.getString("titleline") + ":" + r.getString("dataline") + ":" + r.getString("seqrule"))
                .collect(Collectors.toList()));

        // bodies of two channels are replaced by the one saved
        MsgConfigService twoChannels = new MsgConfigService("hrcs_warnscheme", new WarnFixture().scheme, null);
        twoChannels.saveMsgCollection(NAME_TO_ALIAS, msgContent("[c1]", "", ""), new JSONArray());
        assertEquals(1, twoChannels.queryMsgCollection().length);
    }

    @Test
    void codesBecomeAliasesInEveryText() {
        MsgConfigService service = new MsgConfigService("hrcs_warnscheme", Database.nextId(), null);
        MsgContent content = msgContent("[c1] [c3]", "[c2][c2]", "[c1 | 姓名]");
        // saveMsgCollection rewrites the MsgContent's texts in place, so content holds the alias
        // form afterwards.
        service.saveMsgCollection(NAME_TO_ALIAS, content, new JSONArray());
        // only the part of a key before " | " is the code; unknown codes stay
        assertEquals("[#hrpi_employee.name] [c3]", content.getMsgTitle());
        assertEquals("[#hrpi_employee.number][#hrpi_employee.number]", content.getMsgMain());
        assertEquals("[c1 | 姓名]", content.getMsgConclusion());
        DynamicObject saved = service.queryMsgCollection()[0];
        // The saved row matches the rewritten texts.
        assertEquals(List.of(content.getMsgTitle(), content.getMsgMain(), content.getMsgConclusion()),
            List.of(saved.getString("msgtitle"), saved.getString("msgmain"), saved.getString("msgconclusion")));
    }
}
