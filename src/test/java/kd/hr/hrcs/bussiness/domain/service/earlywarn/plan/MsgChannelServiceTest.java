/*
 * Checks MsgChannelService's channel lists against msg_channel rows saved through WarnFixture.
 * Channel numbers carry a fresh id so these rows never clash with rows from other tests, while
 * "sysnotice" is saved under its fixed number.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture.row;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Database;
import kd.hr.hrcs.common.model.earlywarn.vo.MsgChannelVO;

class MsgChannelServiceTest {

    private static Map<String, MsgChannelVO> byNumber(List<MsgChannelVO> channels) {
        // Keys the channels by number. The merge function keeps the first channel on a duplicate
        // number, so toMap does not throw.
        return channels.stream().collect(Collectors.toMap(MsgChannelVO::getChannelNumber, Function.identity(), (a, b) -> a));
    }

    @Test
    void channelsLeaveOutSysnoticeAndOnRequestDisabledOnes() {
        String on = "sms" + Database.nextId();
        String off = "mail" + Database.nextId();
        save(row("msg_channel", "number", on, "name", "短信", "enable", "1", "category", "sms"));
        save(row("msg_channel", "number", off, "name", "邮件", "enable", "0", "category", "email"));
        // The sysnotice channel is enabled, yet it must be missing from both lists.
        save(row("msg_channel", "number", "sysnotice", "name", "系统通知", "enable", "1", "category", "sys"));
        // Passing true lists only enabled channels, and false lists all of them, sysnotice aside.
        Map<String, MsgChannelVO> enabled = byNumber(MsgChannelService.getMsgChannelList(true));
        Map<String, MsgChannelVO> all = byNumber(MsgChannelService.getMsgChannelList(false));
        assertEquals("短信", enabled.get(on).getChannelName());
        assertEquals("sms", enabled.get(on).getChannelCategory());
        assertFalse(enabled.containsKey(off));
        assertTrue(all.containsKey(off));
        assertFalse(all.containsKey("sysnotice"));
        // The array query with false returns as many rows as the list, so both apply the same
        // filter.
        assertEquals(MsgChannelService.getMsgChannelList(false).size(), MsgChannelService.queryEnableMsgChannelDyoArr(false).length);
    }
}
