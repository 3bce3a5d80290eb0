-- Scene-template upgrade: template 700 (filter T01 and T02, condition field 760, core tables 720/721, non-core 722, relation 730)
-- used by scene 710 (own filter T01 or T03, own condition field 761, own copy 740 of the main table, relations 750 on the
-- template's main table and 751 on its own copy) and by scene 711 (no filter, no condition field, nothing of its own).
INSERT INTO t_hrcs_warnobjtpl (fid, fnumber, fname, fenable, fdatafilter) VALUES (700, 'TPL01', '员工模板', '1',
  '{"conditionList":[{"index":0,"name":"T01","param":"hrpi_employee.gender","operators":"=","value":"1"},{"index":1,"name":"T02","param":"hrpi_employee.age","operators":">","value":"30"}],"conditionExpressList":[{"name":"T01","logical":" and ","leftBracket":"","rightBracket":""},{"name":"T02","logical":"","leftBracket":"","rightBracket":""}],"conditionExpressStr":" T01 and T02 ","conditionExpressType":"1"}');
INSERT INTO t_hrcs_warnscene (fid, fnumber, fname, fenable, fstatus, fpermrc, fwarnobjtplid, fdatafilter) VALUES
  (710, 'SC10', '场景一', '1', 'C', '0', 700,
  '{"conditionList":[{"index":0,"name":"T01","param":"hrpi_employee.number","operators":"=","value":"E01"},{"index":1,"name":"T03","param":"hrpi_employee.name","operators":"=","value":"张三"}],"conditionExpressList":[{"name":"T01","logical":" or ","leftBracket":"","rightBracket":""},{"name":"T03","logical":"","leftBracket":"","rightBracket":""}],"conditionExpressStr":" T01 or T03 ","conditionExpressType":"2"}'),
  (711, 'SC11', '场景二', '1', 'C', '0', 700, ' '),
  (712, 'SC12', '无模板', '1', 'C', '0', 0, ' ');
INSERT INTO t_hrcs_warnobjectentity (fid, fentitynumber, fentityalias, ftype, flongnumber, fsourceid, fsource, fiscore, findex) VALUES
  (720, 'hrpi_employee', 'hrpi_employee', 'main', '0', 700, 'warnobjtpl', '1', 0),
  (721, 'hrpi_empposorgrel', 'hrpi_empposorgrel', 'join', '0!1', 700, 'warnobjtpl', '1', 1),
  (722, 'haos_adminorghr', 'haos_adminorghr', 'join', '0!2', 700, 'warnobjtpl', '0', 2),
  (740, 'hrpi_employee', 'hrpi_employee', 'main', '0', 710, 'warnscene', '0', 0),
  (741, 'hrpi_pernontsprop', 'hrpi_pernontsprop', 'join', '0!3', 710, 'warnscene', '0', 3);
INSERT INTO t_hrcs_warnobjectrelation (fid, fentityid, fjointype, fjoinentityid, fsource, fsourceid) VALUES
  (730, 720, 'left', 721, 'warnobjtpl', 700), (750, 720, 'left', 741, 'warnscene', 710), (751, 740, 'left', 741, 'warnscene', 710);
INSERT INTO t_hrcs_warnobjectrelcon (fentryid, fid, fseq, fleftprop, fcomparetype, frightprop, frightproptype, flogictype) VALUES
  (731, 730, 1, 'hrpi_employee.id', '=', 'hrpi_empposorgrel.employee.id', 'field', 'and'),
  (752, 750, 1, 'hrpi_employee.id', '=', 'hrpi_pernontsprop.employee.id', 'field', 'and');
INSERT INTO t_hrcs_warncalfield (fid, fnumber, fname, fexpr, fviewexpr, fsource, fsourceid) VALUES
  (760, 'AD_CONDITION_CAL_FIELD_NUMBER_warnObjTplAd', '模板条件', 'hrpi_employee.age < 60', '年龄 < 60', 'warnObjTplAd', 700),
  (761, 'AD_CONDITION_CAL_FIELD_NUMBER_warnSceneAd', '场景条件', 'hrpi_employee.age > 18', '年龄 > 18', 'warnSceneAd', 710),
  (762, 'CF_AGE', '年龄', 'hrpi_employee.age', '年龄', 'warnObjTpl', 700);
INSERT INTO t_hrcs_warncalreffield (fentryid, fid, fseq, freftype, freffieldalias, frefcalfieldid) VALUES
  (763, 760, 1, 'entityfield', 'hrpi_employee.age', 0), (764, 760, 2, 'entityfield', 'hrpi_empposorgrel.adminorg', 0),
  (765, 760, 3, 'calfield', ' ', 762), (766, 761, 1, 'entityfield', 'hrpi_employee.age', 0);
INSERT INTO t_sch_schedule (fid, fnumber, fname, fstatus) VALUES (5, 'hrcs_WarnSceneTplUpgradeTask_SKDP_S', '场景模板升级', '1');
