/*
 * Runs a WarnMessageScene scheme once, then queries MsgPersistDataService with one filter at a
 * time, checking counts and stored rows. The row helper builds the map a stored table row is
 * expected to become, keyed by field alias. Next, a second receiver is inserted directly for one
 * existing head, to show each receiver gets the message with its rows. Last, a scheme set to two
 * locales is run to see the bilingual flag set on its stored heads.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Database;
import kd.hr.hbp.common.model.warn.MsgDataBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.service.MsgPersistDataService;

/** The stored messages of a run are queried back, and their language flag read from the stored head. */
class MsgPersistDataServiceTest {

    private static Map<String, Object> row(String number, String name, long org) {
        // The organisation column holds the id, because that table column is bound to
        // hrpi_empposorgrel.adminorg.id.
        return Map.of("hrpi_employee.number", number, "hrpi_employee.name", name, "hrpi_empposorgrel.adminorg.id", org);
    }

    @Test
    void storedMessagesAreFoundBySchemeReceiverAndChannel() throws Exception {
        WarnMessageScene s = new WarnMessageScene("预警[总数]人", "[#hrpi_employee.name]", "",
            "工号:#hrpi_employee.number", "姓名:#hrpi_employee.name", "部门:#hrpi_empposorgrel.adminorg.id");
        s.run(null);
        MsgPersistDataService service = new MsgPersistDataService();

        // Six heads per run: three designees times two channels. Filtering by scene instead of
        // scheme finds the same six.
        assertEquals(6, service.queryWarnMsgData(s.scheme, null, null, null, null, new Date(), 0, 100).size());
        assertEquals(6, service.queryWarnMsgData(null, s.scene, null, null, null, null, 0, 100).size());
        // Filtering by receiver gives zhang's two messages, one per channel.
        List<MsgDataBo> zhang = service.queryWarnMsgData(null, null, null, s.zhang, null, null, 0, 100);
        assertEquals(2, zhang.size());
        for (MsgDataBo message : zhang) {
            assertEquals(Arrays.asList(s.scheme, s.zhang, "张三", "预警2人"),
                Arrays.asList(message.getWarnSchemeId(), message.getReceiverId(), message.getReceiverName(), message.getMsgTitle()));
            // zhang may see RD only, so each message holds E01 and E03, both carrying the rd id.
            assertEquals(Set.of(row("E01", "张三", s.rd), row("E03", "王五", s.rd)), new HashSet<>(message.getRowData()));
        }
        List<MsgDataBo> mobile = service.queryWarnMsgData(null, null, null, null, s.mobile, null, 0, 100);
        // Three messages went through the mobile channel, one per designee.
        assertEquals(3, mobile.size());
        assertTrue(mobile.stream().allMatch(m -> s.mobile.equals(m.getChannel())));
        // a message stored for two receivers is given to each, with its rows read once
        long shared = zhang.get(0).getMsgId();
        // A receiver row with seq 2 is inserted straight into the table on the same head, making
        // that head shared by two users.
        Database.update("INSERT INTO t_hrcs_warnmsgreceiver (fentryid, fid, fseq, freceiverid, freceivername) VALUES (?, ?, 2, ?, '李四')",
            Database.nextId(), shared, s.li);
        List<MsgDataBo> sharedBos = service.queryWarnMsgData(s.scheme, null, null, null, null, null, 0, 100).stream()
            .filter(m -> m.getMsgId() == shared).collect(Collectors.toList());
        assertEquals(Set.of(s.zhang, s.li), sharedBos.stream().map(MsgDataBo::getReceiverId).collect(Collectors.toSet()));
        // Each receiver's copy carries the head's two rows.
        assertTrue(sharedBos.stream().allMatch(m -> m.getRowData().size() == 2));
        // This combination of arguments, with 1L in the third place and an empty channel, is
        // rejected with KDBizException.
        assertThrows(KDBizException.class, () -> service.queryWarnMsgData(null, null, 1L, null, "", new Date(), 0, 100));
        // The scene's scheme has zh_CN alone as its locale, so its heads are not bilingual.
        assertFalse(MsgPersistService.isBilingual(zhang.get(0).getMsgId()));

        WarnMessageScene bilingual = new WarnMessageScene("预警[总数]人", "[#hrpi_employee.name]", "", "工号:#hrpi_employee.number");
        // The scheme is set to two locales before it runs, so the heads it stores are expected to
        // be bilingual.
        Database.update("UPDATE t_hrcs_warnscheme SET flocaleid = 'zh_CN,en_US' WHERE fid = ?", bilingual.scheme);
        bilingual.run(null);
        MsgDataBo stored = service.queryWarnMsgData(bilingual.scheme, null, null, bilingual.li, "msgcenter", null, 0, 100).get(0);
        assertTrue(MsgPersistService.isBilingual(stored.getMsgId()));
    }
}
