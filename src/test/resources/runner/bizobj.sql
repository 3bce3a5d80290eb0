-- Early-warning run of a business-object scheme (job 2): scheme 500 watches the entity hrpi_employee
-- (warntype bizobj, warnbizobj hrpi_employee) and sends its message to the designated user 1.
INSERT INTO t_sec_user (fid, fnumber, fname, ftruename) VALUES (1, 'admin', '管理员', '管理员'), (11, 'zhang', '张三', '张三');
INSERT INTO t_msg_channel (fid, fnumber, fname, fenable, fcategory) VALUES (501, 'msgcenter', '消息中心', '1', 'msgcenter');
INSERT INTO t_meta_entityobject (fid, fnumber, fname) VALUES ('hrpi_employee', 'hrpi_employee', '员工');
INSERT INTO t_hrpi_employee (fid, fnumber, fname, fuserid) VALUES (201, 'E01', '张三', 11), (202, 'E02', '李四', 0);
INSERT INTO t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fwarnbizobj, fpushchannel, flocaleid, fmsgreceivertype, frepeatperiod) VALUES (500, 'WS02', '员工业务对象预警', '1', 'bizobj', 'hrpi_employee', 'msgcenter', 'zh_CN', ',designee,', '1');
INSERT INTO t_hrcs_warnrcfix (fentryid, fid, fseq, fuserid) VALUES (501, 500, 1, 1);
INSERT INTO t_hrcs_warnmsgconf (fid, fsourceid, fsourcetype, fchannel, flocaleid, fmsgtitle, fmsgmain, fmsgconclusion) VALUES (510, 500, 'hrcs_warnscheme', 'msgcenter', 'zh_CN', '员工：[总数]人', '员工：[#hrpi_employee.name]（[#hrpi_employee.number]）', '');
