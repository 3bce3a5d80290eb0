-- Business-object plan upgrade: two "bizobj" plans (500 on hrpi_employee with a calculated field, 501 on hrpi_empposorgrel) and one scene plan (502).
INSERT INTO t_meta_bizapp (fid, fnumber, fname) VALUES ('hrcs_app', 'hrcs', '人事');
INSERT INTO t_meta_entityobject (fid, fnumber, fname) VALUES ('hrpi_employee', 'hrpi_employee', '员工'), ('hrpi_empposorgrel', 'hrpi_empposorgrel', '任职经历');
INSERT INTO t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fwarnbizobj, fbizappid, fdatafilter, fwarnsceneid) VALUES
  (500, 'BO01', '员工预警', '1', 'bizobj', 'hrpi_employee', 'hrcs_app', '{"conditionList":[]}', 0),
  (501, 'BO02', '任职预警', '1', 'bizobj', 'hrpi_empposorgrel', 'hrcs_app', ' ', 0),
  (502, 'SC02', '场景方案', '1', 'scene', ' ', 'hrcs_app', ' ', 100);
INSERT INTO t_hrcs_warncalfield (fid, fnumber, fname, fexpr, fsource, fsourceid) VALUES
  (510, 'AD_CONDITION_CAL_FIELD_NUMBER_warnSchemeAD', '条件', 'hrpi_employee.age > 30', 'warnSchemeAD', 500),
  (511, 'CF02', '其他', 'x', 'warnSchemeAD', 502);
INSERT INTO t_sch_schedule (fid, fnumber, fname, fstatus) VALUES (3, 'hrcs_WarnPlanBizObjUpgradeTask_SKDP_S', '业务对象方案升级', '1');
