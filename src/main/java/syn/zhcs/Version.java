/*
 * Creates a new version and the rows that depend on it. addNewVersion takes the next ID as the
 * current maximum plus one, inserts the ams_version row, registers the name as a 'version'
 * parameter, and copies every status-0 application into ams_vapplication with default benchmark
 * rates. It commits only after all three steps. hasVersion lets callers check for a duplicate name
 * first.
 */
package syn.zhcs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import syn.util.DbUtil;

/**
 * 版本同步
 */
public class Version extends ZhcsBasic {
    public String versionName;          //版本名称
    public long versionId;              //版本ID
    public String versionType;          //设计/维护版本

    /**
     * 添加新版本
     */
    public void addNewVersion() throws SQLException {
        logger.debug("新增版本[" + versionName + "]");
        // A failed query throws, so nothing is inserted and the caller sees the error.
        versionId = getNewVersionId();
        logger.debug("新增版本ID:" + versionId + "]");

        // -1 means the query returned no row. On an empty table max+1 is NULL, which getInt turns
        // into 0, not -1.
        if (versionId != -1) {
            newVersion();
            addVersionInParameter();
            addAppBugNumStandardOfVersion();

            commit("提交数据库操作:新增版本[" + versionName + "]");
        } else
            logger.debug("获取新版本ID失败！");
    }

    /**
     * 获取新增版本ID
     *
     * @return 返回获取的版本ID
     */
    private int getNewVersionId() throws SQLException {
        Statement sm = null;
        ResultSet rs = null;
        // The ID is computed, not reserved, so it is only as unique as the gap between this read
        // and the insert.
        String sql = "select max(version_id)+1 newId from ams_version";
        try {
            sm = zhcsConn.createStatement();
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                int newId = rs.getInt("newId");
                return newId;
            }

        } finally {
            DbUtil.closeResultSet(rs, "");
            DbUtil.closeStatement(sm, "");
        }

        return -1;
    }

    /**
     * 新增版本记录
     */
    private void newVersion() {
        // Type, serial and balance flags are fixed literals.
        String sql = "insert into ams_version(version_id,version_name,vtype1,vtype2,serialno,balance_flag) values("
                + versionId + ",'" + escapeSql(versionName) + "','1','1','1','0')";
        executeUpdate("新增应用", sql);
    }


    /**
     * 添加版本到版本参数中
     */
    private void addVersionInParameter() {
        String sql = "insert into ctp_pm_parameter(parm_id,parm_type,parm_value,remark) values(CTP_PM_SQ_PARM." +
                "Nextval,'version','" + escapeSql(versionName) + "','系统同步')";
        executeUpdate("新增应用到参数表", sql);
    }

    /**
     * 由应用更新企业应用标准表
     */
    private void addAppBugNumStandardOfVersion() {
        // Seeds cdpole and ddpole with 0 and cspole and dspole with 5.5. ename is cut from
        // appl_name: for 'A-BCD:E' it starts after '-' at position 3 with length 6-3, giving
        // 'BCD', and cname is 'E'.
        String sql = "insert into ams_vapplication (appl_id,version,ename,cname,cdpole,ddpole,cspole,dspole) select " +
                "appl_id,'" + escapeSql(versionName) + "',substr(appl_name, instr(appl_name, '-')+1, " +
                "instr(appl_name, ':',-1)-3),substr(appl_name, instr(appl_name, ':',-1) + 1),0,0," +
                "5.5,5.5 from ctp_pm_application where status=0";
        executeUpdate("新增应用到标杆表", sql);
    }

    /**
     * 判断版本是否已经存在
     *
     * @return true/false
     */
    public static boolean hasVersion(String versionName) throws SQLException {
        // Counts exact name matches only.
        String sql = "select count(*) cnt from ams_version where version_name='" + escapeSql(versionName) + "'";
        Statement sm = zhcsConn.createStatement();
        ResultSet rs = null;
        int count = 0;
        try {
            rs = sm.executeQuery(sql);
            if (rs.next()) {
                count = rs.getInt("cnt");
            }
        } finally {
            // Closes directly, so a close failure propagates to the caller.
            if (rs != null)
                rs.close();
            if (sm != null)
                sm.close();
        }
        if (count > 0)
            return true;
        else
            return false;

    }

    //转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
