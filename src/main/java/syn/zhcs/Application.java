/*
 * Holds one application to be written to the C2MS table ctp_pm_application and does the database
 * work for it through the shared zhcsConn connection. hasApplication looks up an English name;
 * addNewApplication draws an id from sequence CTP_PM_SQ_APPL, inserts the row and commits. Callers
 * set the public fields before calling addNewApplication.
 */
package syn.zhcs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import syn.util.DbUtil;

/**
 * SEAS应用同步到C2MS<p>
 *  
 */
public class Application extends ZhcsBasic{
	
	/**
	 * Set by addNewApplication; -1 means no id was drawn and nothing was inserted.
	 */
	public long zhcsId;
	public String name_chs;
	public String name_eng;
	/**
	 * Empty defaults keep these columns empty if unset; sqlText turns a null into the text null.
	 */
	public String testDept = "";
	public String testType = "";
	public String devDept = "";
	public String status = "";
	
	/**
	 * 判断应用是否在C2MS已存在<p>
	 */
	public static boolean hasApplication(String appEnglishName) {
		
		Statement sm = null;
		ResultSet rs = null;
		int applCountOfEnglishNameInC2ms = 0;
		
		try {
			sm = zhcsConn.createStatement();
			
			// The name is trimmed for the lookup, and engname_rpm is inserted trimmed too.
			rs = sm.executeQuery("select count(*) cnt from ctp_pm_application t where t.engname_rpm='"+sqlText(appEnglishName.trim())+"'");
			
			if (rs.next()) {
				applCountOfEnglishNameInC2ms = rs.getInt("cnt");
				// Any count above zero falls through to true.
				if (applCountOfEnglishNameInC2ms <= 0) {
					return false;
				}
			} 
			else {
				return false;
			}
			
		} catch (SQLException e) {
			error("判断应用是否存在", e);
			// A lookup error reads as not present, so the caller goes on to insert.
			return false;
		} 
		finally{
			DbUtil.closeResultSet(rs, "");
			DbUtil.closeStatement(sm, "");
		}

		return true;
	}
	
	//转义SQL字符串中的单引号
	private static String sqlText(Object value) {
		// Doubles single quotes, e.g. O'Hara becomes O''Hara.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 把新应用插入C2MS<p>
	 */
	public void addNewApplication() {
		
		zhcsId = getNewApplicationId();
		
		if (zhcsId != -1) {
			insertNewApplication();
			commit("提交数据库操作:新增应用["+getAppFullName()+"]");
		}
	}
	
	/**
	 * 插入新应用<p>
	 */
	private int insertNewApplication() {
		
		// testType goes to appl_sort, the status column is always '0', and SYN_TIMESTAMP is the
		// database time as text.
		String sql = new StringBuilder("insert into ctp_pm_application(appl_id,appl_name,appl_sort,test_dept,dev_dept,status,SYN_TIMESTAMP,engname_rpm,chsname_rpm) ")
				.append("values (").append(zhcsId).append(",'")
				.append(sqlText(getAppFullName())).append("','")
				.append(sqlText(testType)).append("','").append(sqlText(testDept)).append("','")
				.append(sqlText(devDept)).append("','0',to_char(sysdate,'yyyy-mm-dd hh24:mi:ss'),'")
				.append(sqlText(name_eng.trim())).append("','").append(sqlText(name_chs)).append("')")
				.toString();
		
		int insertCount = executeUpdate("插入应用", sql);
		
		return insertCount;
	}
	
	/**
	 * 生成应用全名<p>
	 */
	public String getAppFullName() {
		return new StringBuilder(String.valueOf(name_eng)).append(":").append(name_chs).toString();
	}
	
	/**
	 * 获取新应用ID<p>
	 */
	private int getNewApplicationId() {
		Statement sm = null;
		ResultSet rs = null;
		
		String sql = "select CTP_PM_SQ_APPL.Nextval SQ from dual";
		
		try {
			sm = zhcsConn.createStatement();
			
			rs = sm.executeQuery(sql);
			
			if (rs.next()) {
				int newId = rs.getInt("SQ");
				return newId;
			} 
			else {
				return -1;
			}
			
		} catch (SQLException e) {
			// Falls through to -1 after logging.
			error("获取新应用ID失败！", e);
		} 
		finally{
			DbUtil.closeResultSet(rs, "");
			DbUtil.closeStatement(sm, "");
		}

		return -1;
	}
}
