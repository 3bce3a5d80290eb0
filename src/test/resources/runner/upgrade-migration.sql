-- Run-log migration: 2500 old run logs (ids 100001..102500), one already migrated (102600), each with two steps.
INSERT INTO t_sec_user (fid, fnumber, fname, ftruename) VALUES (11, 'zhang', '张三', '张三');
INSERT INTO t_hrcs_warnscene (fid, fnumber, fname, fenable, fstatus, fpermrc) VALUES (100, 'SC01', '员工场景', '1', 'C', '0');
INSERT INTO t_hrcs_warnscheme (fid, fnumber, fname, fenable, fwarntype, fwarnsceneid) VALUES (400, 'WS01', '研发部员工预警', '1', 'scene', 100);
INSERT INTO t_hrcs_earlywarn_log (fid, fwarnschemeid, fwarnsceneid, fexectype, fexecstatus, fstarttime, fendtime, fuserid, fconcurrentid, flimitstatus)
  SELECT 100000 + x, 400, 100, '1', '2', TIMESTAMP '2024-05-01 08:00:00' + x * INTERVAL '1' MINUTE, TIMESTAMP '2024-05-01 08:00:45' + x * INTERVAL '1' MINUTE, 11, 'c' || x, '1' FROM SYSTEM_RANGE(1, 2500);
INSERT INTO t_hrcs_earlywarn_log (fid, fwarnschemeid, fwarnsceneid, fexectype, fexecstatus, fstarttime, fendtime, fuserid) VALUES (102600, 400, 100, '1', '9', TIMESTAMP '2024-04-01 08:00:00', TIMESTAMP '2024-04-01 08:00:10', 11);
INSERT INTO t_hrcs_earlywarn_logentry (fentryid, fid, fseq, fenstarttime, ftextfield, fresult)
  SELECT 200000 + x * 2 + s, 100000 + x, s + 1, TIMESTAMP '2024-05-01 08:00:00' + x * INTERVAL '1' MINUTE, CASE s WHEN 0 THEN '查询数据' ELSE '发送消息' END, 'ok' FROM SYSTEM_RANGE(1, 2500), (VALUES 0, 1) AS t(s);
INSERT INTO t_sch_schedule (fid, fnumber, fname, fstatus) VALUES (1, 'hrcs_WarnExecLogMigrationTask_SKDP_S', '执行日志迁移', '1'), (2, 'hrcs_WarnSceneTplUpgradeTask_SKDP_S', '场景模板升级', '1');
