-- With run-scene.sql: the app parameter maxwarndatacount of app 15NPDX/GJFOO (org 0 = any) set to 2, so a
-- run of the scene's 3 employees fails.
INSERT INTO t_bas_appparameter (fid, fappid, forg, fparamkey, fparamvalue) VALUES (601, '15NPDX/GJFOO', 0, 'maxwarndatacount', '2');
