-- Receiver-type upgrade: plan 600 has designees and two relation rows, 601 a role, an admin org, a position and a plug-in,
-- 602 no receiver entry, 603 already has a type (left as it is).
INSERT INTO t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fmsgreceivertype) VALUES
  (600, 'RT01', '指定人员', '1', 'scene', ' '), (601, 'RT02', '组织角色', '1', 'scene', ' '),
  (602, 'RT03', '无接收人', '1', 'scene', ' '), (603, 'RT04', '已升级', '1', 'scene', ',role,');
INSERT INTO t_hrcs_warnrcfix (fentryid, fid, fseq, fuserid) VALUES (610, 600, 1, 11), (611, 600, 2, 12), (612, 603, 1, 11);
INSERT INTO t_hrcs_warnrcrelation (fentryid, fid, fseq, frcrelationship, frcuser) VALUES (613, 600, 1, 'self', 'hrpi_employee.id'), (614, 600, 2, 'superior', 'hrpi_employee.id');
INSERT INTO t_hrcs_warnrcrole (fentryid, fid, fseq, froleid) VALUES (615, 601, 1, 801);
INSERT INTO t_hrcs_warnorgentry (fentryid, fid, fseq, fadminorgfieldid, fcontainssub) VALUES (616, 601, 1, 301, '1');
INSERT INTO t_hrcs_warnposentry (fentryid, fid, fseq, fpositionid) VALUES (617, 601, 1, 701);
INSERT INTO t_hrcs_warnpluginentry (fentryid, fid, fseq, fserviceclass) VALUES (618, 601, 1, 'kd.hr.hrcs.Demo');
INSERT INTO t_sch_schedule (fid, fnumber, fname, fstatus) VALUES (4, 'hrcs_WarnPlanReceiverTypeUpTask_SKDP_S', '接收人类型升级', '1');
