/*
 * Runs a WarnMessageScene scheme with the PokeTest operation type and takes the message cache key
 * from the task's progress report. It then sends through MessageSender by that key, counting
 * outbox rows before and after each send and after a removeKey.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.plan.WarnPokeTestProgressImpl;

/** The messages a simulation built are sent later by the key it reported, once; removeKey drops them. */
class MessageSenderTest {

    @SuppressWarnings("unchecked")
    private static String cacheKey(String taskId) {
        // The key is read from the report's custData map under messageCacheKey.
        return (String) ((Map<String, Object>) WarnPokeTestProgressImpl.getReport(taskId).get("custData")).get("messageCacheKey");
    }

    @Test
    @SuppressWarnings("unchecked")
    void simulatedMessagesAreSentOnceByTheirKey() throws Exception {
        WarnMessageScene s = new WarnMessageScene("[人员姓名]：预警[总数]人", "[#hrpi_employee.name]", "", "工号:#hrpi_employee.number");
        String key = cacheKey(s.run("PokeTest"));
        // A PokeTest run builds messages without sending them, so the outbox is empty until
        // sendMessage is called.
        assertTrue(s.outbox().isEmpty());

        Map<String, Object> result = MessageSender.getInstance().sendMessage(key);
        // Six ids: three designees times two channels.
        assertEquals(6, ((List<Long>) ((Map<String, Object>) result.get("data")).get("successMsgIds")).size());
        assertEquals(6, s.outbox().size());
        Object[] zhang = s.sent(s.zhang, "msgcenter");
        assertEquals("张三：预警2人", zhang[2]);
        assertTrue(((String) zhang[3]).contains(">E03<"));
        // Sending again with the same key returns null, so a key serves only one send.
        assertNull(MessageSender.getInstance().sendMessage(key));

        // The key of a second simulation is dropped, and the outbox still holds just the six
        // messages of the first send.
        MessageSender.getInstance().removeKey(cacheKey(s.run("PokeTest")));
        assertNull(MessageSender.getInstance().sendMessage(key));
        assertEquals(6, s.outbox().size());
    }
}
