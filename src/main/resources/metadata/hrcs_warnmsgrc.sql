-- Preset data: the built-in receiver relations (hrcs_warnmsgrc) that a scheme's rcrelationship names by number.
MERGE INTO t_hrcs_warnmsgrc (fid, fnumber, fname, frelationclass, fradiocust) KEY (fid)
VALUES (1, 'self', '本人', 'kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation.ReceiverPreSelfProcessor', '0');
MERGE INTO t_hrcs_warnmsgrc (fid, fnumber, fname, frelationclass, fradiocust) KEY (fid)
VALUES (2, 'leader', '直接上级', 'kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation.ReceiverPreLeaderProcessor', '0');
MERGE INTO t_hrcs_warnmsgrc (fid, fnumber, fname, frelationclass, fradiocust) KEY (fid)
VALUES (3, 'deptleader', '部门负责人', 'kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation.ReceiverPreDeptLeaderProcessor', '0');
