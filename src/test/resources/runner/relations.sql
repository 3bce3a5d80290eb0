-- Receivers by relation (job 9), on top of scene.sql: two managers with users, direct superiors and
-- the R&D department's leader; scheme 402 sends to each employee's direct superior.
INSERT INTO t_sec_user (fid, fnumber, fname, ftruename) VALUES (13, 'wang', '王经理', '王经理'), (14, 'zhao', '赵总', '赵总');
INSERT INTO t_hrpi_employee (fid, fnumber, fname, fuserid) VALUES (204, 'E04', '王经理', 13), (205, 'E05', '赵总', 14);
INSERT INTO t_hrpi_empsuprel (fid, femployeeid, fsuperiorid, fisdirect) VALUES (231, 201, 204, '1'), (232, 202, 204, '1'), (233, 203, 205, '1');
INSERT INTO t_haos_chargeperson (fid, fadminorgid, femployeeid) VALUES (241, 302, 205);
INSERT INTO t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fwarnsceneid, fpushchannel, flocaleid, fmsgreceivertype, frepeatperiod) VALUES (402, 'WS02', '上级预警', '1', 'scene', 100, 'msgcenter', 'zh_CN', ',relations,', '1');
INSERT INTO t_hrcs_warnrcrelation (fentryid, fid, fseq, frcrelationship, frcuser) VALUES (403, 402, 1, 'leader', 'hrpi_employee.id');
INSERT INTO t_hrcs_warnmsgconf (fid, fsourceid, fsourcetype, fchannel, flocaleid, fmsgtitle, fmsgmain, fmsgconclusion) VALUES (412, 402, 'hrcs_warnscheme', 'msgcenter', 'zh_CN', '下属预警：[总数]人', '[人员姓名]，您的下属：[#hrpi_employee.name]', '');
