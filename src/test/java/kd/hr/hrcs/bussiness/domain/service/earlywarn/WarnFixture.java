package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.common.model.earlywarn.MsgContent;

/**
 * Rows the service tests share, saved through the ORM with fresh ids: a scene joining hrpi_employee
 * (main) and hrpi_empposorgrel by one relation, with a calculated field CF1 on the employee's name
 * and a plug-in field CF2 that refers to CF1; a scheme on the scene whose messages are set for the
 * channels "msgcenter" (a body and two table rows) and "email" (a body and one table row).
 */
public final class WarnFixture {
    public final long scene;
    public final long scheme;
    public final String schemeNumber = "WS" + System.nanoTime();
    public final long mainEntity;
    public final long calField;

    public WarnFixture() {
        save(row("bos_devportal_bizcloud", "id", "i4cloud", "number", "i4cloud"));
        save(row("bos_devportal_bizapp", "id", "i4app", "number", "i4app", "bizcloud", "i4cloud"));
        save(row("bos_entityobject", "id", "hrpi_employee", "number", "hrpi_employee", "name", "员工"));
        save(row("bos_entityobject", "id", "hrpi_empposorgrel", "number", "hrpi_empposorgrel", "name", "任职经历"));
        save(row("bos_entityobject", "id", "hrcs_warnscheme", "number", "hrcs_warnscheme", "bizapp", "i4app"));
        scene = save(row("hrcs_warnscene", "number", "SC" + System.nanoTime(), "name", "员工场景"));
        mainEntity = save(row("hrcs_warnscenejoinentity", "entitynumber", "hrpi_employee", "entityalias", "hrpi_employee",
            "type", "main", "longnumber", "0", "iscore", true, "source", "warnscene", "sourceid", scene));
        long joinEntity = save(row("hrcs_warnscenejoinentity", "entitynumber", "hrpi_empposorgrel",
            "entityalias", "hrpi_empposorgrel", "type", "join", "index", 1, "source", "warnscene", "sourceid", scene));
        DynamicObject rel = row("hrcs_warnsceneentityrel", "entityid", mainEntity, "joinentityid", joinEntity,
            "jointype", "left", "source", "warnscene", "sourceid", scene);
        set(rel.getDynamicObjectCollection("conditionentry").addNew(), "leftprop", "hrpi_employee.id",
            "comparetype", "=", "rightprop", "hrpi_empposorgrel.employee.id");
        save(rel);
        DynamicObject cf1 = row("hrcs_warncalfield", "number", "CF1", "name", "姓名长度", "index", 2, "isselected", true,
            "source", "warnscene", "sourceid", scene);
        set(cf1.getDynamicObjectCollection("reffieldentry").addNew(), "reftype", "entityfield",
            "reffieldalias", "hrpi_employee.name");
        calField = save(cf1);
        long service = save(row("hrcs_warnpluginservice", "number", "PS", "bizapp", "i4app", "bizcloud", "i4cloud",
            "servicepath", "kd.hr.hrcs.Test"));
        DynamicObject cf2 = row("hrcs_warncalfield", "number", "CF2", "name", "插件", "index", 1, "confway", "2",
            "pluginservice", service, "source", "warnscene", "sourceid", scene);
        set(cf2.getDynamicObjectCollection("reffieldentry").addNew(), "reftype", "calfield", "refcalfield", calField);
        set(cf2.getDynamicObjectCollection("pluginparams").addNew(), "paramnumber", "p1",
            "inparamfieldalias", "hrpi_employee.number");
        save(cf2);
        scheme = save(row("hrcs_warnscheme", "number", schemeNumber, "name", "预警", "warnscene", scene));
        for (String channel : new String[] {"msgcenter", "email"}) {
            save(row("hrcs_warnmsgconf", "sourceid", scheme, "sourcetype", "hrcs_warnscheme", "channel", channel,
                "localeid", "zh_CN", "msgtitle", "[#hrpi_employee.name]",
                "msgmain", "[#hrpi_empposorgrel.adminorg.name|en_US]", "msgconclusion", "[总数]"));
        }
        table("msgcenter", 2, "#hrpi_employee.name");
        table("msgcenter", 1, "#hrpi_employee.number");
        table("email", 1, "#hrpi_employee.name");
    }

    private void table(String channel, int seq, String dataline) {
        save(row("hrcs_warnmsgtable", "sourceid", scheme, "sourcetype", "hrcs_warnscheme", "channel", channel,
            "localeid", "zh_CN", "titleline", "T" + seq, "dataline", dataline, "seqrule", "1", "fieldseq", seq));
    }

    /** A message body of the channel "msgcenter" in zh_CN, as the message page sends it. */
    public static MsgContent msgContent(String title, String main, String conclusion) {
        MsgContent content = new MsgContent();
        content.setChannel("msgcenter");
        content.setLocaleId("zh_CN");
        content.setMsgTitle(title);
        content.setMsgMain(main);
        content.setMsgConclusion(conclusion);
        return content;
    }

    /** A new, unsaved row of the entity with the given field values (name, value, ...). */
    public static DynamicObject row(String entity, Object... values) {
        return set(new HRBaseServiceHelper(entity).generateEmptyDynamicObject(), values);
    }

    public static DynamicObject set(DynamicObject o, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            o.set((String) values[i], values[i + 1]);
        }
        return o;
    }

    /** Saves the row and returns its id (a long id, or 0 for a text one). */
    public static long save(DynamicObject o) {
        new HRBaseServiceHelper(o.getDataEntityType().getName()).saveOne(o);
        return o.getPkValue() instanceof Long ? (Long) o.getPkValue() : 0L;
    }
}
