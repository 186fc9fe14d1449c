-- Database stand-in: the user that tool.ProjectPlan connects as, able to read the ctp tables it queries.
CREATE USER DB_USER PASSWORD 'DB_PASSWORD';
GRANT SELECT ON CTP.CTP_PM_PROJECTINFO TO DB_USER;
GRANT SELECT ON CTP.PM_TESTMANAGER TO DB_USER;
