-- 内管数据库（C2MS）中同步程序用到的表和序列，均在CTP模式下
CREATE SCHEMA IF NOT EXISTS CTP;
SET SCHEMA CTP;

-- 同步步骤：status 1初始 2执行中 0成功 3失败
CREATE TABLE rpm_syn_steps (
  step_name       VARCHAR2(50) PRIMARY KEY,
  status          NUMBER(1),
  syn_timestamp   VARCHAR2(19),
  lastUpdateDate  VARCHAR2(10)
);
INSERT INTO rpm_syn_steps (step_name, status, lastUpdateDate) VALUES ('SYN_VERSION', 0, '2011-01-01');
INSERT INTO rpm_syn_steps (step_name, status, lastUpdateDate) VALUES ('SYN_APPLICATION', 0, '2011-01-01');
INSERT INTO rpm_syn_steps (step_name, status, lastUpdateDate) VALUES ('SYN_PROJECTINFO', 0, '2011-01-01');

CREATE TABLE ams_version (
  version_id    NUMBER(10) PRIMARY KEY,
  version_name  VARCHAR2(100),
  vtype1        VARCHAR2(10),
  vtype2        VARCHAR2(10),
  serialno      VARCHAR2(10),
  balance_flag  VARCHAR2(10)
);

CREATE TABLE ctp_pm_parameter (
  parm_id     NUMBER(10) PRIMARY KEY,
  parm_type   VARCHAR2(50),
  parm_value  VARCHAR2(200),
  remark      VARCHAR2(200)
);

-- 应用缺陷标杆：c开头为其他部门测试，d开头为珠海测试部测试；s为严重缺陷
CREATE TABLE ams_vapplication (
  appl_id  NUMBER(10),
  version  VARCHAR2(100),
  ename    VARCHAR2(100),
  cname    VARCHAR2(200),
  cdpole   NUMBER(10,2),
  ddpole   NUMBER(10,2),
  cspole   NUMBER(10,2),
  dspole   NUMBER(10,2)
);

CREATE TABLE ctp_pm_application (
  appl_id        NUMBER(10) PRIMARY KEY,
  appl_name      VARCHAR2(300),
  appl_sort      VARCHAR2(50),
  test_dept      VARCHAR2(100),
  dev_dept       VARCHAR2(200),
  status         VARCHAR2(10),
  syn_timestamp  VARCHAR2(19),
  engname_rpm    VARCHAR2(100),
  chsname_rpm    VARCHAR2(200),
  test_team      VARCHAR2(100)
);

CREATE TABLE ctp_pm_projectinfo (
  project_id        NUMBER(10) PRIMARY KEY,
  project_name      VARCHAR2(300),
  status            VARCHAR2(20),
  icbc_num          VARCHAR2(50),
  task_num          VARCHAR2(50),
  version           VARCHAR2(100),
  coding_dept       VARCHAR2(200),
  test_dept         VARCHAR2(100),
  workpoint         NUMBER(12,2),
  workpoint_sourse  VARCHAR2(50),
  sys_test_begin    DATE,
  report_date       DATE,
  lastversion_date  DATE,
  proj_delphi_fp    NUMBER(12,2),
  proj_function_fp  NUMBER(12,2),
  record_date       DATE,
  syn_id            VARCHAR2(20),
  dept_workpoint    NUMBER(12,2),
  dept_delphi_fp    NUMBER(12,2),
  dept_function_fp  NUMBER(12,2),
  proj_app_fp       NUMBER(12,2),
  dept_app_fp       NUMBER(12,2)
);

-- 项目测试部门：type 1牵头 2参与
CREATE TABLE pm_testmanager (
  project_id   NUMBER(10),
  testername   VARCHAR2(100),
  testgroup    VARCHAR2(100),
  dept         VARCHAR2(100),
  type         VARCHAR2(10),
  syn_id       VARCHAR2(20)
);

CREATE TABLE riskms_milestone (
  project_id  NUMBER(10),
  rely_flag   NUMBER(1),
  risk_flag   NUMBER(1)
);

CREATE TABLE dptool_sq (
  project_id  NUMBER(10),
  status      VARCHAR2(10)
);

CREATE TABLE ctp_pm_projappl (
  projappl_id    NUMBER(10) PRIMARY KEY,
  project_id     NUMBER(10),
  projappl_name  VARCHAR2(300),
  testteam       VARCHAR2(100),
  workpoint      NUMBER(12,2),
  workload       NUMBER(12,2),
  tester         VARCHAR2(100),
  add_date       VARCHAR2(10),
  dev_dept       VARCHAR2(200),
  appl_id        NUMBER(10),
  remarks        VARCHAR2(500),
  adjustcoef     NUMBER(10,2),
  oribugnum      NUMBER(12,2),
  newbugnum      NUMBER(12,2),
  s_adjustcoef   NUMBER(10,2),
  s_oribugnum    NUMBER(12,2),
  s_newbugnum    NUMBER(12,2),
  ori_fp         NUMBER(12,2),
  ori_dp         NUMBER(12,2),
  bakfield4      VARCHAR2(100),
  syn_id         VARCHAR2(20)
);

-- 待发邮件
CREATE TABLE gmss_sendtable (
  id          NUMBER(12) PRIMARY KEY,
  sender      VARCHAR2(50),
  sendplace   VARCHAR2(100),
  receiver    VARCHAR2(200),
  rec_type    NUMBER(2),
  status      NUMBER(2),
  failtimes   NUMBER(4),
  timestamp1  TIMESTAMP,
  title       VARCHAR2(500),
  sendmemo    VARCHAR2(4000)
);

CREATE SEQUENCE CTP_PM_SQ_RPMSYN START WITH 1;
CREATE SEQUENCE CTP_PM_SQ_PARM START WITH 1;
CREATE SEQUENCE CTP_PM_SQ_APPL START WITH 1000;
CREATE SEQUENCE CTP_PM_SQ_PROJID START WITH 1000;
CREATE SEQUENCE ctp_pm_sq_projapplid START WITH 1;
CREATE SEQUENCE mailsql START WITH 1;
