/*
 * Synchronizes one development project's application records in ctp_pm_projappl and computes
 * per-project totals and defect benchmarks from them. An instance holds one application's values:
 * isExist and insertProjectApp first resolve appl_id, name and test team from ctp_pm_application
 * by English short name, and isFillInfo caches that lookup. The static methods work on a whole
 * project. convertFunctionPoint writes workpoint, the sum helpers read totals split by which count
 * a row holds, and caculateBugTarget turns workpoint into benchmarks, so it sees whatever
 * workpoint was last written. All SQL runs on the zhcsConn connection from ZhcsBasic.
 */
package syn.zhcs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import syn.util.DbUtil;

/**
 * 项目应用同步
 */
public class ProjectApp extends ZhcsBasic {
    /**
     * Written to project_id on insert and used as a filter in isExist.
     */
    public long zhcsProjectId;        //研发项目ID
    long appId;              //应用ID
    public String appEngName;         //应用英文简称
    String appName;        //应用名称
    /**
     * fillZhcsAppInfo may overwrite this with the application table's test group when it equals
     * 珠海测试部.
     */
    public String testDept;           //应用测试所在部门
    /**
     * Part of the isExist match key, together with project, application ID and test team.
     */
    public String devDept;            //应用所在开发部门: 内包－》项目;外包－》外包厂商名称:外包厂商简称
    public double oriFp;              //原始功能点数据
    public double oriDp;              //原始Delphi功能点数据
    double convertedFp;       //折算功能点
    public String notes = "";                //备注
    /**
     * Set only when the lookup finds a row, so a missing application is looked up again on every
     * call and appId stays 0.
     */
    boolean isFillInfo = false;       //是否已从应用表获取信息


    /**
     * 功能点折算 (更新《项目应用》折算系数)
     * @param zhcsProjectId 研发项目ID
     * @param convertRate   折算系数
     */
    public static void convertFunctionPoint(long zhcsProjectId, double convertRate) {
        // Rows with a nonzero ori_fp (above the 0.001 threshold) get workpoint = ori_fp × rate,
        // rounded to 2 decimals. For example, ori_fp 100 with rate 0.8 gives 80.00.
        String sql = "update ctp_pm_projappl set workpoint= round(ori_fp*" + convertRate
                + ",2) where project_id=" + zhcsProjectId+" and ori_fp>0.001 ";
        executeUpdate("", sql);
        //更新Delphi法的功能点：系数18.2/22
        sql = "update ctp_pm_projappl set workpoint= round(ori_dp*"
                + "18.2/22"
                + ",2) where project_id=" + zhcsProjectId+" and ori_dp>0.001 and ori_fp<0.001";
        // Runs second and touches only rows with no ori_fp, so a row holding both counts keeps the
        // first statement's value. For example, ori_dp 22 gives 18.20.
        executeUpdate("", sql);
    }

    /**
     * 获取某项目下所有应用的功能点数据之和
     * @param zhcsProjectId 研发项目ID
     * @return 功能点数据之和
     */
    public static double getProjectOriFp(long zhcsProjectId) {
        Statement sm = null;
        ResultSet rs = null;
        // Counts only rows that have ori_fp and no ori_dp. SUM over no rows is SQL NULL, which
        // getDouble returns as 0.
        String sql = "select sum(ori_fp) sumOriFp from ctp_pm_projappl t where t.project_id=" + zhcsProjectId+" and ori_dp<0.001 and ori_fp>0.001 ";
        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                double sumOriFp = rs.getDouble("sumOriFp");
                return sumOriFp;
            }

        } catch (SQLException e) {
            logger.error(sql);
            error("获取应用功能点法功能点原始数据之和", e);

        } finally {
            DbUtil.closeResultSet(rs, "关闭ResultSet");
            DbUtil.closeStatement(sm, "关闭Statement");
        }
        // An aggregate without GROUP BY always yields one row, so this fallback is reached after
        // an SQLException, and a failure then looks like a zero total.
        return 0.0f;
    }

    /**
     * 获取某项目下所有应用的Delphi功能点数据之和
     * @param zhcsProjectId 研发项目ID
     * @return Delphi功能点数据之和
     */
    public static double getProjectOriDp(long zhcsProjectId) {
        Statement sm = null;
        ResultSet rs = null;
        // Mirror of getProjectOriFp, counting only rows that have ori_dp and no ori_fp.
        String sql = "select sum(ori_dp) sumOriDp from ctp_pm_projappl t where t.project_id=" + zhcsProjectId+" and ori_dp>0.001 and ori_fp<0.001 ";
        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                double sumOriDp = rs.getDouble("sumOriDp");
                return sumOriDp;
            }

        } catch (SQLException e) {
            logger.error(sql);
            error("获取应用Delphi法功能点原始数据之和", e);

        } finally {
            DbUtil.closeResultSet(rs, "关闭ResultSet");
            DbUtil.closeStatement(sm, "关闭Statement");
        }
        return 0f;
    }


    /**
     * 获取某项目中某部门应用的功能点法折算后数据之和
     * @param zhcsProjectId 研发项目ID
     * @return 折算功能点数据之和
     */
    public static double getDeptConvertedFp(long zhcsProjectId) {
        Statement sm = null;
        ResultSet rs = null;
        // Sums the converted workpoint rather than ori_fp, over function-point-only rows.
        String sql = "select sum(workpoint) deptConvertedFp from ctp_pm_projappl where project_id=" + zhcsProjectId+" and ori_fp>0.001 and ori_dp<0.001";
        // The team list is fixed rather than passed in, and it matches isTestByZhcs, so both must
        // change together.
        sql = sql + " and testteam in ('测试一组','测试二组','测试三组','测试四组','技术部','珠海测试部')";

        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                double deptConvertedFp = rs.getDouble("deptConvertedFp");
                return deptConvertedFp;
            }

        } catch (SQLException e) {
            logger.error(sql);
            error("获取部门应用折算功能点之和", e);

        } finally {
            DbUtil.closeResultSet(rs, "关闭ResultSet");
            DbUtil.closeStatement(sm, "关闭Statement");
        }
        return 0f;
    }

    /**
     * 获取某项目中某部门应用的Delphi法功能点折算后数据之和
     * @param zhcsProjectId 研发项目ID
     * @return 折算功能点数据之和
     */
    public static double getDeptConvertedDp(long zhcsProjectId) {
        Statement sm = null;
        ResultSet rs = null;
        // Converted total for Delphi-only rows, restricted to the same fixed team list.
        String sql = "select sum(workpoint) deptConvertedDp from ctp_pm_projappl where project_id=" + zhcsProjectId+" and ori_dp>0.001 and ori_fp<0.001";
        sql = sql + " and testteam in ('测试一组','测试二组','测试三组','测试四组','技术部','珠海测试部')";

        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                double deptConvertedDp = rs.getDouble("deptConvertedDp");
                return deptConvertedDp;
            }

        } catch (SQLException e) {
            logger.error(sql);
            error("获取部门应用折算Delphi功能点之和", e);

        } finally {
            DbUtil.closeResultSet(rs, "关闭ResultSet");
            DbUtil.closeStatement(sm, "关闭Statement");
        }
        return 0f;
    }

    /**
     * 获取某项目中某部门应用的原始功能点之和
     * @param zhcsProjectId 研发项目ID
     * @return 原始功能点之和
     */
    public static double getDeptOriFp(long zhcsProjectId ) {
        Statement sm = null;
        ResultSet rs = null;

        String sql = "select sum(ori_fp) deptOriFp from ctp_pm_projappl where project_id=" + zhcsProjectId+" and ori_fp>0.001 and ori_dp<0.001 ";
        // The space before "and" comes from the trailing space of the previous literal.
        sql = sql + "and testteam in ('测试一组','测试二组','测试三组','测试四组','技术部','珠海测试部')";

        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                double deptOriFp = rs.getDouble("deptOriFp");
                return deptOriFp;
            }

        } catch (SQLException e) {
            logger.error(sql);
            error("获取部门原始功能点之和", e);

        } finally {
            DbUtil.closeResultSet(rs, "关闭ResultSet");
            DbUtil.closeStatement(sm, "关闭Statement");
        }
        return 0f;
    }


    /**
     * 获取某项目中某部门应用的原始Delphi功能点之和
     * @param zhcsProjectId 研发项目ID
     * @return 原始功能点之和
     */
    public static double getDeptOriDp(long zhcsProjectId ) {
        Statement sm = null;
        ResultSet rs = null;

        // Raw Delphi total for Delphi-only rows in the fixed team list.
        String sql = "select sum(ori_dp) deptOriDp from ctp_pm_projappl where project_id=" + zhcsProjectId+" and ori_dp>0.001 and ori_fp<0.001 ";
        sql = sql + "and testteam in ('测试一组','测试二组','测试三组','测试四组','技术部','珠海测试部')";

        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                double deptOriDp = rs.getDouble("deptOriDp");
                return deptOriDp;
            }

        } catch (SQLException e) {
            logger.error(sql);
            error("获取部门原始Delphi功能点之和", e);

        } finally {
            DbUtil.closeResultSet(rs, "关闭ResultSet");
            DbUtil.closeStatement(sm, "关闭Statement");
        }
        return 0f;
    }

    /**
     * 更新项目应用标杆值
     * @param zhcsProjectId 研发项目ID
     * @param version       版本
     */
    public static void caculateBugTarget(long zhcsProjectId, String version) {
        Statement sm = null;
        ResultSet rs = null;
        // The left join keeps every project application. nvl turns missing benchmark rates into 0,
        // which makes that row's targets 0.
        String sql = "select t.*,nvl(a1.cdpole,0) cdpole, nvl(a1.cspole,0) cspole, nvl(a1.ddpole,0) ddpole,nvl(a1.dspole,0) dspole " +
                " from ctp_pm_projappl t left join (select * from ams_vapplication a where a.version='" + escapeSql(version) + "' or a.version is null)  a1 on " +
                "t.appl_id = a1.appl_id where t.project_id=" + zhcsProjectId;

        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            while (rs.next()) {
                // workpoint is read as a float and widened to double.
                double convertedFunctionPoint = rs.getFloat("workpoint");
                String testTeam = rs.getString("testteam");
                float cspole_rate=rs.getFloat("cspole");
                float dspole_rate=rs.getFloat("dspole");
                float cdpole_rate=rs.getFloat("cdpole");
                float ddpole_rate=rs.getFloat("ddpole");
                float adjustcoef = rs.getFloat("adjustcoef");
                float adjustcoef_s=rs.getFloat("s_adjustcoef");
                long projAppId = rs.getLong("projappl_id");
                //更新项目应用表中的标杆信息
                double spole=0.0;
                double dpole=0.0;
                // Teams in the fixed list use the d-prefixed rates and all others use the
                // c-prefixed ones. For example, workpoint 80 with dspole 5.5 gives spole 440.
                if (isTestByZhcs(testTeam)) {
                    spole=getBugNumberTarget(convertedFunctionPoint,dspole_rate );
                } else {
                    spole=getBugNumberTarget(convertedFunctionPoint,cspole_rate );
                }
                if (isTestByZhcs(testTeam)) {
                    dpole=getBugNumberTarget(convertedFunctionPoint,ddpole_rate );
                } else {
                    dpole=getBugNumberTarget(convertedFunctionPoint,cdpole_rate );
                }


                // The ori fields get the raw targets and the new fields get them scaled by
                // adjustcoef or s_adjustcoef. insertProjectApp sets both coefficients to 1, so
                // fresh rows end up with new equal to ori. Each update runs while the ResultSet is
                // still open on the same connection.
                String sql_app_update = "update ctp_pm_projappl set oribugnum=round(" + dpole
                        + ",2)" +
                ",newbugnum=round(" + dpole * adjustcoef
                + ",2)" +
                ",s_oribugnum=round(" + spole
                + ",2)" +
                ",s_newbugnum=round(" + spole * adjustcoef_s
                + ",2)" +
                        " where projappl_id=" + projAppId;
                executeUpdate("更新标杆信息", sql_app_update);
            }
        } catch (SQLException e) {
            logger.error(sql);
            error("更新标杆信息", e);
        } finally {
            DbUtil.closeResultSet(rs, "关闭ResultSet");
            DbUtil.closeStatement(sm, "关闭Statement");
        }
    }

    /**
     * 是否由珠海测试部测试（与getDept…统计的测试组一致）
     */
    public static boolean isTestByZhcs(String testTeam) {
        // Exact string match; a null team returns false.
        return Arrays.asList("测试一组", "测试二组", "测试三组", "测试四组", "技术部", "珠海测试部").contains(testTeam);
    }

    /**
     * 缺陷指标 = 折算功能点 × 标杆值
     */
    public static double getBugNumberTarget(double convertedFunctionPoint, float rate) {
        // The float rate is widened to double before multiplying.
        return convertedFunctionPoint * rate;
    }

    /**
     * Uses the first row matched by engname_rpm. If none matches, appId, appName and testDept stay
     * unchanged.
     */
    private void fillZhcsAppInfo() {
        Statement sm = null;
        ResultSet rs = null;

        String sql = "select appl_id,appl_name,test_team from ctp_pm_application t where t.engname_rpm='" + escapeSql(appEngName) + "'";
        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                appId = rs.getLong("appl_id");
                appName = rs.getString("appl_name");
                String testTeam = rs.getString("test_team");
                if ("珠海测试部".equals(testDept) && testTeam != null) //珠海测试部的应用改用应用表中的测试组
                    testDept = testTeam;
                isFillInfo = true;
            }
        } catch (SQLException e) {
            logger.error(sql);
            error("获取应用信息", e);
        } finally {
            DbUtil.closeResultSet(rs, "关闭ResultSet");
            DbUtil.closeStatement(sm, "关闭Statement");
        }
    }

    /**
     * 插入项目应用
     * @return 执行结果
     */
    public int insertProjectApp() {
        // Lookup must run before the insert so appName, appId and testDept hold application-table
        // values.
        if (!isFillInfo)
            fillZhcsAppInfo();

        // The ID comes from the sequence. workpoint and the bug counts start at 0 and both
        // adjustment coefficients at 1, so workpoint stays 0 until convertFunctionPoint runs.
        // add_date is stored as text.
        String sql = "insert into ctp_pm_projappl (projappl_id, project_id, projappl_name, testteam," +
                " workpoint, workload, tester, add_date, dev_dept, appl_id, remarks, adjustcoef," +
                " oribugnum, newbugnum, s_adjustcoef, s_oribugnum, s_newbugnum, ori_fp, ori_dp, bakfield4,syn_id) values " +
                "(ctp_pm_sq_projapplid.nextval, " +
                zhcsProjectId + ", '" + escapeSql(appName) + "', '" + escapeSql(testDept) + "', " +
                "0, 0, '', to_char(sysdate,'yyyy-MM-dd'), '" + escapeSql(devDept) + "', " + appId + ", '" + escapeSql(notes) + "', " +
                "1, 0, 0, 1, 0, 0, round(" + oriFp + ",2),round(" + oriDp + ",2), ''," +
                "'"+SynId+"')";
        logger.debug(sql);
        // Returns whatever executeUpdate reports for the insert.
        return executeUpdate("写入项目应用", sql);
    }

    /**
     * 判断如果项目应用信息是否存在
     * @return 存在 true/不存在 false
     */
    public boolean isExist() {
        Statement sm = null;
        ResultSet rs = null;
        if (!isFillInfo)
            fillZhcsAppInfo();

        // Besides an exact test-team match, any row whose testteam is one of the four listed teams
        // also counts as existing.
        String sql = "select count(*) cnt from ctp_pm_projappl where project_id=" + zhcsProjectId
                + " and appl_id=" + appId + " and dev_dept='" + escapeSql(devDept) + "' and (testteam =" + "'" + escapeSql(testDept) + "'" + " or testteam in ('测试一组','测试二组','测试三组','技术部')" + ")";
        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                int cnt = rs.getInt("cnt");
                if (cnt > 0)
                    return true;
                else
                    return false;
            }

        } catch (SQLException e) {
            logger.error(sql);
            error("判断应用信息是否存在", e);

        } finally {
            DbUtil.closeResultSet(rs, "关闭ResultSet");
            DbUtil.closeStatement(sm, "关闭Statement");
        }

        // Reached after an SQLException, so a failed check reads as absent.
        return false;
    }

    //转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote. A null stays null, and string concatenation then writes it as
        // the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
