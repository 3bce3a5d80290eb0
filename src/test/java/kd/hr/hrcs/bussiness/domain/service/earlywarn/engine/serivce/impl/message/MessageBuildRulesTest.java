/*
 * Drives the parts of the message step one at a time. MessageAction runs over a context that
 * ConfigureAction has prepared, NoSplitMessageNewBuilder over hand-made HRMessageInfo objects,
 * MessageGridExcelBuilder over a simulation context, and MsgDataPersistBo with MsgPersistUtils
 * over one stored row. The helpers build the inputs: context has two string fields and a single
 * receiver, cell builds one table column, and message builds a message with a chosen number of
 * one-column rows. Results are read either from the outbox and persistence tables through Database
 * queries or from the objects the builders fill.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.KDDateUtils;
import kd.bos.stub.Database;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.model.warn.MsgDataHeadFieldBo;
import kd.hr.hbp.common.model.warn.MsgDataRowBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.ConfigureAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.MessageAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgDataPersistBo;
import kd.hr.hrcs.common.util.earlywarn.MsgPersistUtils;

/** The rules the message step rests on: batches, placeholder values, content per channel, stored rows. */
class MessageBuildRulesTest {

    /** A context as the earlier steps leave it: string fields emp.name and emp.number, one receiver with the rows. */
    private static EarlyWarnContext context(long scheme, long user, List<Object[]> rows, MessageContentConfigBo template) {
        // Only the id is set on the empty scheme, because the queries below find the stored
        // messages by fwarnschemeid.
        DynamicObject warnScheme = new HRBaseServiceHelper("hrcs_warnscheme").generateEmptyDynamicObject();
        warnScheme.set("id", scheme);
        List<QueryFieldCommonBo> fields = new ArrayList<>();
        for (String alias : new String[] {"emp.name", "emp.number"}) {
            QueryFieldCommonBo field = new QueryFieldCommonBo();
            field.setFieldAlias(alias);
            field.setValueType("string");
            fields.add(field);
        }
        EarlyWarnContext ctx = new EarlyWarnContext(warnScheme, null, 0L, Collections.emptyList(), fields);
        ctx.setMsgContentConfigList(Collections.singletonList(template));
        // The template is set on the context before ConfigureAction runs, and the rows are
        // attached only after it.
        new ConfigureAction().execute(ctx, log());
        // Column names equal the field aliases above, so a placeholder such as #emp.number finds
        // its column in the DataSet.
        RowMeta meta = new RowMeta(new Field[] {new Field("emp.name", DataType.StringType), new Field("emp.number", DataType.StringType)});
        ctx.setWarnUserDataBoList(Collections.singletonList(new WarnUserDataBo(user, new DataSet(meta, rows))));
        // The receiver's name is supplied in the map rather than looked up.
        ctx.setUserIdNameMap(Collections.singletonMap(user, "赵六"));
        ctx.setUserCount(1);
        return ctx;
    }

    private static EngineLog log() {
        return EngineLog.getInstance(Database.nextId(), null, null, null);
    }

    private static MessageTableConfigBo cell(String title, String field, Object original, String value) {
        MessageTableConfigBo cell = new MessageTableConfigBo();
        cell.setLineTitle(title);
        cell.setFieldName(field);
        cell.setOriginalValue(original);
        cell.setFieldValue(value);
        return cell;
    }

    private static HRMessageInfo message(String channel, boolean mobile, int rows) {
        HRMessageInfo message = new HRMessageInfo();
        message.setChannel(channel);
        message.setMobileChannel(mobile);
        message.setTitle("预警");
        message.setMsgMain("正文");
        message.setMsgEnd("结尾");
        List<List<MessageTableConfigBo>> table = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            // Original and shown value are the same, so row i can be recognised as >Ei< in the
            // HTML.
            table.add(Collections.singletonList(cell("工号", "#emp.number", "E" + i, "E" + i)));
        }
        message.setMsgTableLists(table);
        return message;
    }

    @Test
    void rowsGoOutInBatchesOf6000WithTheTotalOnTheLastAndValuesFromTheFirst20Rows() {
        long scheme = Database.nextId();
        List<Object[]> rows = new ArrayList<>();
        // 6001 rows is one more than a 6000-row batch, so a second batch holding a single row
        // exists. Names repeat in pairs (i / 2), so rows 0 to 19 give the ten names P0 to P9.
        for (int i = 0; i < 6001; i++) {
            rows.add(new Object[] {"P" + i / 2, "E" + i});
        }
        MessageContentConfigBo template = new MessageContentConfigBo();
        template.setChannel("msgcenter");
        // The bracketed total placeholder is expected to become 6001 in both the title and the
        // end, not the size of one batch.
        template.setMsgTitle("预警[总数]人");
        template.setMsgMain("[#emp.name]");
        template.setMsgEnd("共[总数]人");
        template.setMsgTable(Collections.singletonList(cell("工号", "#emp.number", null, null)));
        new MessageAction().execute(context(scheme, Database.nextId(), rows, template), log());

        List<Object[]> sent = Database.queryRows("SELECT ftitle, fcontent FROM t_msg_outbox WHERE fmessageid IN "
            + "(SELECT fid FROM t_hrcs_warnmsgpersist WHERE fwarnschemeid = ?)", scheme);
        // Only one outbox row exists, and its title carries the total over both batches.
        assertEquals(1, sent.size());
        assertEquals("预警6001人", sent.get(0)[0]);
        String content = (String) sent.get(0)[1];
        // The body opens with two breaks, then the names from the first 20 rows joined by 、.
        // Because names repeat in pairs, those 20 rows give P0 to P9. The content is printed if
        // the check fails.
        assertTrue(content.startsWith("<br><br>P0、P1、P2、P3、P4、P5、P6、P7、P8、P9<br>") && content.endsWith("共6001人"), content);
        // both batches are stored under the one head, whose texts got the total on the last batch
        List<Object[]> heads = Database.queryRows("SELECT fmsgtitle, fmsgend, (SELECT COUNT(*) FROM t_hrcs_warnmsgrowdata d "
            + "WHERE d.fmsgpersistid = h.fid) FROM t_hrcs_warnmsgpersist h WHERE fwarnschemeid = ?", scheme);
        assertEquals(1, heads.size());
        // COUNT(*) may come back as any Number type, so it goes through longValue before the
        // comparison with 6001L.
        assertEquals(Arrays.asList("预警6001人", "共6001人", 6001L), Arrays.asList(heads.get(0)[0], heads.get(0)[1], ((Number) heads.get(0)[2]).longValue()));
    }

    @Test
    void htmlTablesStopAfter22RowsAndMobileChannelsGetPlainText() {
        HRMessageInfo cut = message("msgcenter", false, 23);
        HRMessageInfo whole = message("msgcenter", false, 22);
        HRMessageInfo mobile = message("mob", true, 23);
        HRMessageInfo noTexts = message("msgcenter", false, 0);
        HRMessageInfo mobileNoTexts = message("mob", true, 0);
        for (HRMessageInfo message : Arrays.asList(noTexts, mobileNoTexts)) {
            message.setMsgMain(null);
            message.setMsgEnd(null);
        }
        NoSplitMessageNewBuilder.getInstance().buildContent(null, Arrays.asList(cut, whole, mobile, noTexts, mobileNoTexts));

        // Splitting on <tr> gives one more piece than there are rows. 23 rows in become the head,
        // 22 data rows and the ellipsis row, 24 in all, so E22 is the first row cut.
        assertEquals(24, cut.getContent().split("<tr>").length - 1); // head, 22 rows, "......"
        assertTrue(cut.getContent().contains(">E21<") && !cut.getContent().contains(">E22<") && cut.getContent().contains("......"));
        // 22 rows fit exactly: the head plus 22 rows gives 23, and no ellipsis row is added.
        assertEquals(23, whole.getContent().split("<tr>").length - 1);
        assertFalse(whole.getContent().contains("......"));
        // The mobile text puts two spaces before the main text and two before the end. It has no
        // table, and the HTML content stays null.
        assertEquals("  正文  结尾", mobile.getPlainTextContent());
        assertNull(mobile.getContent());
        // a text left empty adds nothing
        assertEquals("<br><br><br><br>", noTexts.getContent());
        // Likewise, the mobile form keeps only its four separator spaces.
        assertEquals("    ", mobileNoTexts.getPlainTextContent());
    }

    /** The simulation's workbook gives a channel a further sheet only once a million rows are written. */
    @Test
    void simulationSheetIsSplitByRowsWritten() throws Exception {
        List<HRMessageInfo> messages = new ArrayList<>();
        // 1500 messages of one row each stay far below a million rows written, so a single sheet
        // is expected.
        for (int i = 0; i < 1500; i++) {
            messages.add(message("msgcenter", false, 1));
        }
        EarlyWarnContext ctx = new EarlyWarnContext(null, null, 0L, null, null);
        ctx.setFirst(true);
        ctx.setHrMessageInfoList(messages);
        ctx.setMsgChannelList(Collections.emptyList());
        MessageGridExcelBuilder builder = new MessageGridExcelBuilder();
        builder.export(ctx);
        assertEquals(1, builder.getWb().getNumberOfSheets());
    }

    @Test
    void storedRowValuesReadBackByType() {
        // A fixed instant makes the datetime round trip independent of the clock.
        Date time = new Date(1_700_000_000_000L);
        Map<String, String> types = new HashMap<>();
        // The keys carry the # prefix that the cells use in their field names.
        types.put("#n", "long");
        types.put("#d", "datetime");
        types.put("#m", "bigdecimal");
        types.put("#f", "boolean");
        types.put("#s", "string");
        EarlyWarnContext ctx = new EarlyWarnContext(null, null, 0L, null, null);
        ctx.setCommonFieldSNameTypes(types);
        ctx.setFieldFormatBoMap(new HashMap<>());
        HRMessageInfo message = new HRMessageInfo();
        // The values are listed in cell order. The long cell with an empty value reads back as
        // null, and the total column, which has no entry in types, reads back as the string "3".
        List<Object> values = Arrays.asList(7L, null, time, new BigDecimal("1.50"), true, "x", "3");
        message.setMsgTableLists(Collections.singletonList(Arrays.asList(cell("n", "#n", 7L, "7"), cell("n2", "#n", null, ""),
            cell("d", "#d", time, "2023-11-14"), cell("m", "#m", new BigDecimal("1.50"), "1.50"), cell("f", "#f", true, "true"),
            cell("s", "#s", "x", "x"), cell("总数", "总数", null, "3"))));

        MsgDataPersistBo stored = MsgDataPersistBo.buildPersistBo(ctx, message, true);
        // Both parts go through a fastjson round trip, so the values are checked the way they come
        // back after being stored as JSON.
        List<MsgDataHeadFieldBo> heads = JSON.parseArray(JSON.toJSONString(stored.getMsgDataHeadFieldBos()), MsgDataHeadFieldBo.class);
        MsgDataRowBo row = JSON.parseObject(JSON.toJSONString(stored.getMsgDataRowBos().get(0)), MsgDataRowBo.class);
        List<Object> read = new ArrayList<>();
        for (int i = 0; i < heads.size(); i++) {
            // Column i of the row is converted with head i, which carries its type, and the system
            // time zone is used for dates.
            read.add(MsgPersistUtils.convertValueType(row.getColumnData().get(i), heads.get(i), KDDateUtils.getSysTimeZone()));
        }
        assertEquals(values, read);
    }
}
