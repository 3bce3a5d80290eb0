/*
 * Checks three receiver rules against rows seeded through ReceiverTestData: organisation receivers
 * with and without sub-organisations, person fields resolved by the kind of id they hold, and the
 * superior and department-leader lookups. Each test builds people as {employee id, user id} pairs,
 * attaches them to organisations through position relations, and saves a scheme on the shared
 * scene. It then feeds the scheme (and, for person fields, a one-column-per-alias data set) to a
 * processor. users() collapses the returned results into a map from a chosen key to the sorted set
 * of receiver user ids, so each assertion compares plain maps.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.adminorg.ReceiverAdminOrgProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation.ReceiverPreDeptLeaderProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation.ReceiverPreLeaderProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation.ReceiverPreSelfProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

/** The rules the receiver types rest on. */
class ReceiverRulesTest {

    /**
     * Aliases of the run's data columns: USER holds user ids, JOB position relation ids and
     * EMPLOYEE employee ids, while ORG holds an organisation id and is expected to yield no
     * receivers.
     */
    private static final String USER = "hrpi_employee.user.id";
    private static final String JOB = "hrpi_empposorgrel.id";
    private static final String EMPLOYEE = "hrpi_empposorgrel.employee.id";
    private static final String ORG = "hrpi_empposorgrel.adminorg.id";

    /**
     * JUnit builds a new instance for each test method, so every test gets its own scene.
     */
    private final long scene = scene();

    @Test
    void subOrganisationsCountOnlyWithContainssub() {
        // A three-level chain top, mid, low, with one person placed in each; c in low can only be
        // reached through top's sub-organisations.
        long top = org(0);
        long mid = org(top);
        long low = org(mid);
        long[] a = person();
        long[] b = person();
        long[] c = person();
        job(a[0], top, 0);
        job(b[0], mid, 0);
        job(c[0], low, 0);
        DynamicObject scheme = scheme(scene, ",adminorg,", s -> {
            // top with containssub true yields a, b and c; mid with false yields only b, although
            // low sits under it as well.
            addEntry(s, "adminorgentry", "adminorgfield", top, "containssub", true);
            addEntry(s, "adminorgentry", "adminorgfield", mid, "containssub", false);
        });
        // getFiledId is the organisation id of the entry, so the map is keyed top and mid.
        Map<Long, Set<Long>> users = users(ReceiverAdminOrgProcessor.getInstance().parseUsers(scheme), ReceiverFieldResultBo::getFiledId);
        assertEquals(Map.of(top, ids(a[1], b[1], c[1]), mid, ids(b[1])), users);
    }

    /** Each person field is read by the kind of record it holds (user, position relation, employee); others are left out. */
    @Test
    void fieldsAreGroupedByPersonEntity() {
        long org = org(0);
        long[] p1 = person();
        long[] p2 = person();
        long[] p3 = person();
        // Only p2 has a position relation; p1 is found by its user id and p3 by its employee id,
        // with no job row needed.
        long job2 = job(p2[0], org, 0);
        DynamicObject scheme = scheme(scene, ",relations,", s -> { });
        List<ReceiverFieldResultBo> result = ReceiverPreSelfProcessor.getInstance().getUsersList(
            data(new String[]{USER, JOB, EMPLOYEE, ORG}, new long[]{p1[1], job2, p3[0], org}), scheme, Set.of(USER, JOB, EMPLOYEE, ORG));
        // ORG was passed as an alias and in the row, yet is absent from the expected map.
        assertEquals(Map.of(USER, ids(p1[1]), JOB, ids(p2[1]), EMPLOYEE, ids(p3[1])), users(result, ReceiverFieldResultBo::getFieldAlias));
    }

    /** The direct superiors only, and the leaders of the person's primary organisation only. */
    @Test
    void superiorAndDepartmentLeaderLookup() {
        long primaryOrg = org(0);
        long otherOrg = org(0);
        long[] person = person();
        long[] superior = person();
        long[] indirect = person();
        long[] leader1 = person();
        long[] leader2 = person();
        long primaryJob = job(person[0], primaryOrg, 0);
        // A second, non-primary but current relation of the same person in another organisation.
        long otherJob = row("t_hrpi_empposorgrel", "femployeeid, fadminorgid, fisprimary, fiscurrentdata", person[0], otherOrg, "0", "1");
        row("t_hrpi_empsuprel", "femployeeid, fsuperiorid, fisdirect", person[0], superior[0], "1");
        // An indirect superior (fisdirect 0) that the leader lookup must not return.
        row("t_hrpi_empsuprel", "femployeeid, fsuperiorid, fisdirect", person[0], indirect[0], "0");
        row("t_haos_chargeperson", "fadminorgid, femployeeid", primaryOrg, leader1[0]);
        row("t_haos_chargeperson", "fadminorgid, femployeeid", primaryOrg, leader2[0]);
        // A leader of the non-primary organisation, which the department-leader lookup must skip.
        row("t_haos_chargeperson", "fadminorgid, femployeeid", otherOrg, person()[0]);
        DynamicObject scheme = scheme(scene, ",relations,", s -> { });
        Set<String> aliases = Set.of(USER, EMPLOYEE);
        String[] columns = {USER, EMPLOYEE};
        // The same superior is reached whether the person is given by user id or by employee id.
        assertEquals(Map.of(USER, ids(superior[1]), EMPLOYEE, ids(superior[1])), users(ReceiverPreLeaderProcessor.getInstance()
            .getUsersList(data(columns, new long[]{person[1], person[0]}), scheme, aliases), ReceiverFieldResultBo::getFieldAlias));
        // each work record of the person leads to the superior
        assertEquals(Map.of(primaryJob, ids(superior[1]), otherJob, ids(superior[1])), users(ReceiverPreLeaderProcessor.getInstance()
            .getUsersList(data(new String[]{JOB}, new long[]{primaryJob}, new long[]{otherJob}), scheme, Set.of(JOB)), ReceiverFieldResultBo::getFiledId));
        // Both leaders of the primary organisation come back for each alias; otherOrg's leader
        // does not.
        assertEquals(Map.of(USER, ids(leader1[1], leader2[1]), EMPLOYEE, ids(leader1[1], leader2[1])), users(ReceiverPreDeptLeaderProcessor.getInstance()
            .getUsersList(data(columns, new long[]{person[1], person[0]}), scheme, aliases), ReceiverFieldResultBo::getFieldAlias));
    }

    /** The receiver user ids of the results, by the given key. */
    private static <K> Map<K, Set<Long>> users(List<ReceiverFieldResultBo> results, Function<ReceiverFieldResultBo, K> key) {
        // A TreeMap with TreeSet values sorts keys and drops duplicate user ids; Map.equals
        // compares content, so it matches Map.of expectations.
        Map<K, Set<Long>> users = new TreeMap<>();
        // Results sharing a key are merged: the values of each result's superior map are added to
        // one set.
        results.forEach(r -> users.computeIfAbsent(key.apply(r), k -> new TreeSet<>()).addAll(r.getSuperiorPersonMap().values()));
        return users;
    }
}
