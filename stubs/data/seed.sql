-- Database stand-in: sample rows of the C2MS tables that the sample SEAS and PDM data meet.
SET SCHEMA CTP;

-- A version already known
INSERT INTO ams_version (version_id, version_name, vtype1, vtype2, serialno, balance_flag) VALUES (1, 'V2026.06', '1', '1', '1', '0');

-- Applications already known (CIS also comes again from SEAS)
INSERT INTO ctp_pm_application (appl_id, appl_name, appl_sort, test_dept, dev_dept, status, engname_rpm, chsname_rpm, test_team) VALUES (1, 'F-CIS:客户信息系统', '按应用', '珠海测试部', '北京开发一部', '0', 'CIS', '客户信息系统', '测试一组');
INSERT INTO ctp_pm_application (appl_id, appl_name, appl_sort, test_dept, dev_dept, status, engname_rpm, chsname_rpm, test_team) VALUES (2, 'F-PAY:支付系统', '按应用', '珠海测试部', '珠海开发二部', '0', 'PAY', '支付系统', '测试二组');
INSERT INTO ctp_pm_application (appl_id, appl_name, appl_sort, test_dept, dev_dept, status, engname_rpm, chsname_rpm, test_team) VALUES (3, 'F-ACC:账务系统', '按应用', '珠海测试部', '北京开发一部', '0', 'ACC', '账务系统', NULL);
INSERT INTO ctp_pm_application (appl_id, appl_name, appl_sort, test_dept, dev_dept, status, engname_rpm, chsname_rpm, test_team) VALUES (4, 'F-LOAN:贷款系统', '按项目', '北京测试部', '北京开发二部', '0', 'LOAN', '贷款系统', NULL);

-- Bug-rate standards of version V2026.06
INSERT INTO ams_vapplication (appl_id, version, ename, cname, cdpole, ddpole, cspole, dspole) VALUES (1, 'V2026.06', 'CIS', '客户信息系统', 1.0, 2.0, 0.3, 0.5);
INSERT INTO ams_vapplication (appl_id, version, ename, cname, cdpole, ddpole, cspole, dspole) VALUES (2, 'V2026.06', 'PAY', '支付系统', 1.5, 2.5, 0.4, 0.6);
INSERT INTO ams_vapplication (appl_id, version, ename, cname, cdpole, ddpole, cspole, dspole) VALUES (3, 'V2026.06', 'ACC', '账务系统', 1.0, 2.0, 0.3, 0.5);

-- Projects already known: P2026-002 also comes again from PDM; P2026-003 only for the plan export
INSERT INTO ctp_pm_projectinfo (project_id, project_name, status, icbc_num, task_num, version, coding_dept, test_dept, workpoint, workpoint_sourse, sys_test_begin, record_date, syn_id) VALUES (500, '支付清算改造', '新建', 'ZH-088', 'P2026-002', 'V2026.06', '珠海开发二部', '珠海测试部', 120, '规划', DATE '2026-07-01', DATE '2026-05-01', '0');
INSERT INTO ctp_pm_projectinfo (project_id, project_name, status, icbc_num, task_num, version, coding_dept, test_dept, workpoint, workpoint_sourse, record_date, syn_id) VALUES (501, '柜面系统优化', '新建', 'ZH-090', 'P2026-003', 'V2026.09', '北京开发一部', '北京测试部', 60, '规划', DATE '2026-05-01', '0');
INSERT INTO pm_testmanager (project_id, testername, testgroup, dept, type, syn_id) VALUES (500, '', '测试二组', '珠海测试部', '1', '0');
INSERT INTO ctp_pm_projappl (projappl_id, project_id, projappl_name, testteam, workpoint, workload, tester, add_date, dev_dept, appl_id, remarks, adjustcoef, oribugnum, newbugnum, s_adjustcoef, s_oribugnum, s_newbugnum, ori_fp, ori_dp, syn_id) VALUES (900, 500, 'F-PAY:支付系统', '测试二组', 80, 0, '', '2026-05-01', '珠海开发二部', 2, '', 1, 0, 0, 1, 0, 0, 80, 0, '0');
