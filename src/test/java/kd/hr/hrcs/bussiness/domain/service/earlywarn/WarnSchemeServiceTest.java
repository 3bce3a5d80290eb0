/*
 * Checks WarnSchemeService's queries on a scheme's message settings and on a business object's
 * entity and fields against rows WarnFixture saves, and how field references are read from message
 * texts. The first test reads, then deletes by channel, then reads again, so its later assertions
 * depend on the delete having run.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

class WarnSchemeServiceTest {

    /**
     * One text value per row, in the stream's order, so the assertions also check ordering.
     */
    private static List<String> values(Stream<DynamicObject> rows, String field) {
        return rows.map(r -> r.getString(field)).collect(Collectors.toList());
    }

    @Test
    void messagesOfSchemeByChannelAndFieldsOfBusinessObject() {
        WarnFixture f = new WarnFixture();
        // The fixture saves one message setting per channel, "msgcenter" and "email".
        assertEquals(2, WarnSchemeService.getSchemeMsgConfDys(new Object[] {f.scheme}).length);
        // The fixture saves table rows with sequences 2, 1 (msgcenter) and 1 (email); the expected
        // "1", "1", "2" shows rows come back sorted by fieldseq across channels.
        assertEquals(List.of("1", "1", "2"), values(WarnSchemeService.getSchemeMsgTableDyList(f.scheme).stream(), "fieldseq"));
        assertEquals(List.of("#hrpi_employee.number", "#hrpi_employee.name"), values(Arrays.stream(
            WarnSchemeService.queryMsgTableCollection(f.scheme, "hrcs_warnscheme", "msgcenter")), "dataline"));
        // The assertions after this call expect only the msgcenter setting and its two table rows
        // to remain.
        WarnSchemeService.deleteMsgConfAndTableByChannel(f.scheme, "msgcenter");
        assertEquals(List.of("msgcenter"), values(Arrays.stream(WarnSchemeService.getSchemeMsgConfDys(new Object[] {f.scheme})), "channel"));
        assertEquals(List.of("msgcenter", "msgcenter"), values(Arrays.stream(
            WarnSchemeService.queryMsgTableCollection(f.scheme, "hrcs_warnscheme")), "channel"));
        // Empty entries between commas are dropped and the order given is kept.
        assertEquals(List.of("zh_CN", "en_US"), WarnSchemeService.getSchemeSelLangKeys(",zh_CN,,en_US"));

        // A business object is its own main entity: its number as alias, its entity name as
        // display name, type "main" and long number "0".
        WarnJoinEntityBo main = WarnSchemeService.getBizObjJoinEntityBo("hrpi_empposorgrel");
        assertEquals(List.of("hrpi_empposorgrel", "任职经历", "main", "0"),
            List.of(main.getEntityAlias(), main.getDisplayName(), main.getType(), main.getLongNumber()));
        List<WarnQueryFieldBo> fields = WarnSchemeService.getQueryFieldByEntity("hrpi_empposorgrel");
        List<String> paths = fields.stream().map(WarnQueryFieldBo::getFieldPath).collect(Collectors.toList());
        assertTrue(paths.containsAll(List.of("hrpi_empposorgrel.adminorg.name", "hrpi_empposorgrel.isprimary")), paths::toString);
        // The aliases are the ones a business-object run gives the same fields.
        List<String> aliases = fields.stream().map(WarnQueryFieldBo::getFieldAlias).collect(Collectors.toList());
        assertTrue(aliases.containsAll(List.of("hrpi_empposorgrel.adminorg.name", "hrpi_empposorgrel.isprimary")), aliases::toString);
    }

    @Test
    void messageTextsReferToFieldsAsHashAliasWithOptionalLanguage() {
        DynamicObject conf = WarnFixture.row("hrcs_warnmsgconf", "msgtitle", "Hi [#a] [b] [#c",
            "msgmain", "[#x[#y] [#hrpi_employee.name|en_US]", "msgconclusion", "[#hrpi_employee.name][总数]");
        Set<String> aliases = WarnSchemeService.getMsgConfigRefFieldAlias(conf);
        // Only closed "[#...]" references count: "[b]" and "[总数]" lack "#", "[#c" is never closed,
        // and in "[#x[#y]" the later "[#" restarts so only y is taken; the "|en_US" suffix is kept
        // here.
        assertEquals(Set.of("a", "y", "hrpi_employee.name|en_US", "hrpi_employee.name"), aliases);
        assertEquals(Set.of("a", "y", "hrpi_employee.name"), WarnSchemeService.removeFieldAliasMultiLocalSuffix(aliases));
    }
}
