/*
 * Runs whole schemes built by WarnMessageScene and checks the outbox text for each receiver and
 * channel, then the stored heads and rows. The first scheme uses placeholders and table columns,
 * so each receiver's message holds only the rows their organisation permission allows. The second
 * scheme uses neither, so one message per channel goes out listing all three designees together.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Database;

/** A scheme run builds, stores and sends each receiver's messages (permission step, then message step). */
class WarnMessageRunTest {

    @Test
    void eachReceiverGetsTheirRowsOncePerChannel() throws Exception {
        WarnMessageScene s = new WarnMessageScene("[人员姓名]：预警[总数]人",
            "以下员工在[#hrpi_empposorgrel.adminorg.name]：[#hrpi_employee.name]", "共[总数]人，[系统日期]",
            "工号:#hrpi_employee.number", "姓名:#hrpi_employee.name", "部门:#hrpi_empposorgrel.adminorg.name");
        s.run(null);

        // Three designees on two channels give six outbox rows.
        assertEquals(6, s.outbox().size());
        // The end's date placeholder is expected in yyyy-MM-dd form. The date is taken from the
        // clock here, so a run spanning midnight could differ.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Object[] zhang = s.sent(s.zhang, "msgcenter");
        // zhang sees two rows, E01 and E03, so the total is 2.
        assertEquals("张三：预警2人", zhang[2]);
        String html = (String) zhang[3];
        assertTrue(html.contains("以下员工在研发部：张三、王五"), html);
        // E02 belongs to HQ, which is outside zhang's permission.
        assertTrue(html.contains(">E01<") && html.contains(">E03<") && !html.contains(">E02<"), html);
        assertTrue(html.contains("<th style=\"border: 1px solid #cccccc;\">部门</th>") && html.endsWith("共2人，" + today), html);
        // li sees only E02 in HQ. The mobile content is plain text with two-space separators and
        // carries no title.
        assertEquals("  以下员工在总部：李四  共1人，" + today, s.sent(s.li, s.mobile)[3]);
        Object[] admin = s.sent(s.admin, s.mobile);
        // admin may see HQ with its sub-organisations, so all three rows count.
        assertEquals("管理员：预警3人", admin[2]);
        assertFalse(((String) admin[3]).contains("<table"));

        // stored: one head per message, with its receiver, and the receiver's table rows
        List<Object[]> heads = Database.queryRows("SELECT h.fid, h.fchannel, r.freceiverid, r.freceivername, "
            + "(SELECT COUNT(*) FROM t_hrcs_warnmsgrowdata d WHERE d.fmsgpersistid = h.fid) FROM t_hrcs_warnmsgpersist h "
            + "JOIN t_hrcs_warnmsgreceiver r ON r.fid = h.fid WHERE h.fwarnschemeid = ? AND r.freceiverid = ?", s.scheme, s.zhang);
        // zhang has two heads, one per channel, and each holds two stored rows.
        assertEquals(2, heads.size());
        for (Object[] head : heads) {
            assertEquals("张三", head[3]);
            assertEquals(2L, ((Number) head[4]).longValue());
        }
    }

    @Test
    void aBodyWithoutPlaceholdersGoesToEveryoneOnce() throws Exception {
        WarnMessageScene s = new WarnMessageScene("员工预警", "请查看预警员工。", "谢谢");
        s.run(null);

        List<Object[]> sent = s.outbox();
        // Without placeholders, one message per channel goes out with every receiver listed,
        // separated by commas.
        assertEquals(2, sent.size());
        for (Object[] message : sent) {
            assertEquals(Set.of(s.admin + "", s.zhang + "", s.li + ""), Set.of(((String) message[0]).split(",")));
            assertEquals("员工预警", message[2]);
        }
    }
}
