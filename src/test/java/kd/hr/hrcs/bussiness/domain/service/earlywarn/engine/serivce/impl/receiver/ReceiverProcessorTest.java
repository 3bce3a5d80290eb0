/*
 * Checks receiver resolution one receiver type at a time, plus two mixes. Each test sets up its
 * own users, roles, organisations, people, jobs and plug-in services through ReceiverTestData,
 * with nanoTime-based numbers. It then compares the expected user ids with what receivers returns
 * for a scheme of the shared scene. Plug-in and customer-relation receivers come from
 * HRMServiceHelper services registered as Users instances. The last test runs receive and expects
 * the step to throw when no user is found.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.service.warn.EarlyWarnContextApi;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/** The receiver step of a run (ReceiverProcessor.processReceiver), one receiver type at a time. */
public class ReceiverProcessorTest {

    /**
     * JUnit creates a new instance per test method, so each test gets its own scene.
     */
    private final long scene = scene();

    @Test
    void designeesAreTheSchemesUsers() {
        long u1 = user();
        long u2 = user();
        // The type string lists the receiver types between commas, and each type takes its own
        // entries, here rcfixentryentity.
        DynamicObject scheme = scheme(scene, ",designee,", s -> {
            addEntry(s, "rcfixentryentity", "user", u1);
            addEntry(s, "rcfixentryentity", "user", u2);
        });
        assertEquals(ids(u1, u2), receivers(scheme, null));
    }

    @Test
    void roleReceiversAreTheRolesMembers() {
        // System.nanoTime in the number keeps the roles distinct between tests.
        long role = row("t_perm_role", "fnumber", "R" + System.nanoTime());
        long otherRole = row("t_perm_role", "fnumber", "O" + System.nanoTime());
        long u1 = user();
        long u2 = user();
        row("t_perm_userrole", "fuserid, froleid", u1, role);
        row("t_perm_userrole", "fuserid, froleid", u2, role);
        // A user holding another role checks that only members of the named role come back.
        row("t_perm_userrole", "fuserid, froleid", user(), otherRole);
        DynamicObject scheme = scheme(scene, ",role,", s -> addEntry(s, "rcroleentryentity", "role", role));
        assertEquals(ids(u1, u2), receivers(scheme, null));
    }

    @Test
    void orgReceiversAreTheUsersOfItsPeople() {
        long org = org(0);
        long[] p1 = person();
        long[] p2 = person();
        // p1[0] goes into the job, and p1[1] is the id expected among the receivers.
        job(p1[0], org, 0);
        job(p2[0], org, 0);
        // A person in a different organisation must not be picked up.
        job(person()[0], org(0), 0);
        // containssub false limits the entry to the organisation itself.
        DynamicObject scheme = scheme(scene, ",adminorg,", s -> addEntry(s, "adminorgentry", "adminorgfield", org, "containssub", false));
        assertEquals(ids(p1[1], p2[1]), receivers(scheme, null));
    }

    @Test
    void positionReceiversAreTheUsersHoldingIt() {
        long position = row("t_hbpm_position", "fnumber", "P" + System.nanoTime());
        long[] p1 = person();
        job(p1[0], org(0), position);
        // Someone holding another position gives the negative case.
        job(person()[0], org(0), row("t_hbpm_position", "fnumber", "Q" + System.nanoTime()));
        DynamicObject scheme = scheme(scene, ",position,", s -> addEntry(s, "positionentry", "position", position));
        assertEquals(ids(p1[1]), receivers(scheme, null));
    }

    @Test
    void twoTypesTogetherGiveEveryUserOnce() {
        long position = row("t_hbpm_position", "fnumber", "P" + System.nanoTime());
        long[] p1 = person();
        job(p1[0], org(0), position);
        long u2 = user();
        DynamicObject scheme = scheme(scene, ",designee,position,", s -> {
            // p1's user is both a designee and the holder of the position, yet is expected only
            // once in the result.
            addEntry(s, "rcfixentryentity", "user", p1[1]);
            addEntry(s, "rcfixentryentity", "user", u2);
            addEntry(s, "positionentry", "position", position);
        });
        assertEquals(ids(p1[1], u2), receivers(scheme, null));
    }

    /** The person of the data row, their direct superior and their department's leader (the preset relations). */
    @Test
    void relationsResolveThePersonFieldOfEachRow() {
        long org = org(0);
        long[] person = person();
        long[] superior = person();
        long[] leader = person();
        job(person[0], org, 0);
        row("t_hrpi_empsuprel", "femployeeid, fsuperiorid, fisdirect", person[0], superior[0], "1");
        row("t_haos_chargeperson", "fadminorgid, femployeeid", org, leader[0]);
        String alias = "hrpi_empposorgrel.employee.id";
        // Each relation is tried alone over one data row. The entry "self,leader" names two
        // relations and expects both users.
        String[] relations = {"self", "leader", "deptleader", "self,leader"};
        long[][] expected = {{person[1]}, {superior[1]}, {leader[1]}, {person[1], superior[1]}};
        for (int i = 0; i < relations.length; i++) {
            // The element is copied into a local because the lambda below needs an effectively
            // final value.
            String relation = relations[i];
            DynamicObject scheme = scheme(scene, ",relations,", s -> addEntry(s, "rcrelationentryentity", "rcrelationship", relation, "rcuser", alias));
            // The data row holds the person id under the alias the entry points to, and the
            // relation name serves as the failure message.
            assertEquals(ids(expected[i]), receivers(scheme, data(new String[]{alias}, new long[]{person[0]})), relation);
        }
    }

    @Test
    void pluginReceiversOfEveryEntry() {
        long u1 = user();
        long u2 = user();
        long u3 = user();
        String app = "app" + System.nanoTime();
        // Each entry's serviceclass is the app plus a service name, and the users of both services
        // are joined.
        HRMServiceHelper.registerService(app, "first", new Users(List.of(u1, u2)));
        HRMServiceHelper.registerService(app, "second", new Users(List.of(u3)));
        DynamicObject scheme = scheme(scene, ",plugin,", s -> {
            addEntry(s, "pluginentry", "serviceclass", app + ".first");
            addEntry(s, "pluginentry", "serviceclass", app + ".second");
        });
        assertEquals(ids(u1, u2, u3), receivers(scheme, null));
    }

    /** A customer relation (radiocust) is a plug-in service too; its users join those of the plug-in entries. */
    @Test
    void customerRelationAddsToPluginReceivers() {
        long u1 = user();
        long u2 = user();
        String app = "app" + System.nanoTime();
        HRMServiceHelper.registerService(app, "entry", new Users(List.of(u1)));
        HRMServiceHelper.registerService(app, "relation", new Users(List.of(u2)));
        String relation = "cust" + System.nanoTime();
        // The relation row names its service in the same app.service form the plug-in entries use.
        row("t_hrcs_warnmsgrc", "fnumber, frelationclass, fradiocust", relation, app + ".relation", "1");
        DynamicObject scheme = scheme(scene, ",plugin,relations,", s -> {
            addEntry(s, "pluginentry", "serviceclass", app + ".entry");
            // No data row is passed (null) to receivers, yet u2 still comes back through the
            // relation's service.
            addEntry(s, "rcrelationentryentity", "rcrelationship", relation, "rcuser", "hrpi_employee.id");
        });
        assertEquals(ids(u1, u2), receivers(scheme, null));
    }

    /** Types that find only a person without a user, or nobody, stop the run. */
    @Test
    void nobodyFoundStopsTheRun() {
        long org = org(0);
        // The job here is for employee(0) rather than for one made by person(), and the new role
        // has no user rows, so neither type gives a user.
        job(employee(0), org, 0);
        DynamicObject scheme = scheme(scene, ",adminorg,role,", s -> {
            addEntry(s, "adminorgentry", "adminorgfield", org, "containssub", true);
            addEntry(s, "rcroleentryentity", "role", row("t_perm_role", "fnumber", "E" + System.nanoTime()));
        });
        KDBizException e = assertThrows(KDBizException.class, () -> receive(scheme, null));
        // The exact message text is asserted, so any change to its wording breaks this test.
        assertEquals("接收人用户信息为空，请检查接收人配置信息是否正确。", e.getMessage());
    }

    /** A plug-in service of another application: answers fixed user ids. */
    public static class Users {
        private final List<Long> userIds;

        Users(List<Long> userIds) {
            this.userIds = userIds;
        }

        /**
         * The context is ignored, and each call returns the same list given to the constructor.
         */
        public List<Long> getReceiverIds(EarlyWarnContextApi context) {
            return userIds;
        }
    }
}
