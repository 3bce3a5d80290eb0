/*
 * Checks the upgrade of a business-object warning plan into a scene plan. The task creates a scene
 * from the plan's number, name, app and data filter, and gives it one main entity for the business
 * object. It then points the plan at that scene with type "scene" and a blank filter, and moves
 * the plan's calculated field to the new scene.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade;

import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.id;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.insert;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.number;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.rows;
import static kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade.UpgradeTestData.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.task.WarnPlanBizObjUpgradeTask;

class WarnPlanBizObjUpServiceTest {

    @Test
    void taskGivesEachBizObjPlanItsOwnSceneAndMovesItsCalculatedField() {
        long plan = id();
        long calField = id();
        // The object and app ids are built from the plan id, so they stay apart from the rows of
        // other runs on the same database.
        String bizObj = "hrpi_obj" + plan;
        String app = "app" + plan;
        String filter = "{\"conditionList\":[]}";
        insert("t_meta_bizapp", "fid", app, "fnumber", app, "fname", "人事");
        insert("t_meta_entityobject", "fid", bizObj, "fnumber", bizObj, "fname", "员工");
        insert("t_hrcs_warnscheme", "fid", plan, "fnumber", "BO" + plan, "fname", "员工预警", "fwarntype", "bizobj",
            "fwarnbizobj", bizObj, "fbizappid", app, "fdatafilter", filter);
        insert("t_hrcs_warncalfield", "fid", calField, "fnumber", "AD" + plan, "fsource", "warnSchemeAD", "fsourceid", plan);

        run(new WarnPlanBizObjUpgradeTask());

        long scene = number("SELECT fwarnsceneid FROM t_hrcs_warnscheme WHERE fid = ?", plan);
        assertNotEquals(0L, scene);
        // The filter now lives on the scene, and the plan keeps a single space in place of the
        // JSON.
        assertEquals("scene| ", rows("SELECT fwarntype, fdatafilter FROM t_hrcs_warnscheme WHERE fid = ?", plan));
        assertEquals("BO" + plan + "|员工预警|" + app + "|" + filter + "|1|C",
            rows("SELECT fnumber, fname, fbizappid, fdatafilter, fenable, fstatus FROM t_hrcs_warnscene WHERE fid = ?", scene));
        // A single main entity row, whose number and alias are both the business object's number.
        assertEquals(bizObj + "|" + bizObj + "|main|0|warnscene",
            rows("SELECT fentitynumber, fentityalias, ftype, flongnumber, fsource FROM t_hrcs_warnobjectentity WHERE fsourceid = ?", scene));
        // The source changes its spelling as well as its target: warnSchemeAD becomes warnSceneAd,
        // with the scene as its source id.
        assertEquals("warnSceneAd|" + scene, rows("SELECT fsource, fsourceid FROM t_hrcs_warncalfield WHERE fid = ?", calField));
    }
}
