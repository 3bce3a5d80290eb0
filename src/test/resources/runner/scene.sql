-- Early-warning runs (jobs 1, 3, 4): users, a channel, an org, employees, a scene joining hrpi_employee and
-- hrpi_empposorgrel, scheme 400 (repeatperiod 1) and the monthly scheme 401 (repeatperiod 3, monthday L,30), each with
-- a designated receiver and a message body; 400 also has a message table.
INSERT INTO t_sec_user (fid, fnumber, fname, ftruename) VALUES (1, 'admin', '管理员', '管理员'), (11, 'zhang', '张三', '张三'), (12, 'li', '李四', '李四');
INSERT INTO t_msg_channel (fid, fnumber, fname, fenable, fcategory) VALUES (501, 'msgcenter', '消息中心', '1', 'msgcenter');
INSERT INTO t_meta_entityobject (fid, fnumber, fname) VALUES ('hrpi_employee', 'hrpi_employee', '员工'), ('hrpi_empposorgrel', 'hrpi_empposorgrel', '任职经历');
INSERT INTO t_haos_adminorg (fid, fnumber, fname, fparentorgid, fenable) VALUES (301, 'HQ', '总部', 0, '1'), (302, 'RD', '研发部', 301, '1');
INSERT INTO t_hrpi_employee (fid, fnumber, fname, fuserid) VALUES (201, 'E01', '张三', 11), (202, 'E02', '李四', 12), (203, 'E03', '王五', 0);
INSERT INTO t_hrpi_empposorgrel (fid, femployeeid, fpositionid, fadminorgid, fisprimary, fiscurrentdata) VALUES (211, 201, 0, 302, '1', '1'), (212, 202, 0, 301, '1', '1'), (213, 203, 0, 302, '1', '1');
INSERT INTO t_hrcs_warnscene (fid, fnumber, fname, fenable, fstatus, fpermrc) VALUES (100, 'SC01', '员工场景', '1', 'C', '0');
INSERT INTO t_hrcs_warnobjectentity (fid, fentitynumber, fentityalias, ftype, flongnumber, fsourceid, fsource, fiscore, findex) VALUES (101, 'hrpi_employee', 'hrpi_employee', 'main', '0', 100, 'warnscene', '0', 0), (102, 'hrpi_empposorgrel', 'hrpi_empposorgrel', 'join', '0!1', 100, 'warnscene', '0', 1);
INSERT INTO t_hrcs_warnobjectrelation (fid, fentityid, fjointype, fjoinentityid, fsource, fsourceid) VALUES (111, 101, 'left', 102, 'warnscene', 100);
INSERT INTO t_hrcs_warnobjectrelcon (fentryid, fid, fseq, fleftprop, fcomparetype, frightprop, frightproptype, flogictype) VALUES (112, 111, 1, 'hrpi_employee.id', '=', 'hrpi_empposorgrel.employee.id', 'field', 'and');
INSERT INTO t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fwarnsceneid, fpushchannel, flocaleid, fmsgreceivertype, frepeatperiod) VALUES (400, 'WS01', '研发部员工预警', '1', 'scene', 100, 'msgcenter', 'zh_CN', ',designee,', '1');
INSERT INTO t_hrcs_warnrcfix (fentryid, fid, fseq, fuserid) VALUES (401, 400, 1, 1);
INSERT INTO t_hrcs_warnmsgconf (fid, fsourceid, fsourcetype, fchannel, flocaleid, fmsgtitle, fmsgmain, fmsgconclusion) VALUES (410, 400, 'hrcs_warnscheme', 'msgcenter', 'zh_CN', '预警：[总数]人', '以下员工在[#hrpi_empposorgrel.adminorg.name]：[#hrpi_employee.name]', '[系统日期]');
INSERT INTO t_hrcs_warnmsgtable (fid, fsourceid, fsourcetype, fchannel, flocaleid, ftitleline, fdataline, fseqrule, ffieldseq) VALUES (420, 400, 'hrcs_warnscheme', 'msgcenter', 'zh_CN', '工号', '#hrpi_employee.number', '2', 1), (421, 400, 'hrcs_warnscheme', 'msgcenter', 'zh_CN', '姓名', '#hrpi_employee.name', '1', 2);
INSERT INTO t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fwarnsceneid, fpushchannel, flocaleid, fmsgreceivertype, frepeatperiod, fmonthday) VALUES (401, 'WS03', '月末员工预警', '1', 'scene', 100, 'msgcenter', 'zh_CN', ',designee,', '3', 'L,30');
INSERT INTO t_hrcs_warnrcfix (fentryid, fid, fseq, fuserid) VALUES (402, 401, 1, 11);
INSERT INTO t_hrcs_warnmsgconf (fid, fsourceid, fsourcetype, fchannel, flocaleid, fmsgtitle, fmsgmain, fmsgconclusion) VALUES (411, 401, 'hrcs_warnscheme', 'msgcenter', 'zh_CN', '月末预警：[总数]人', '[#hrpi_employee.name]', '');
