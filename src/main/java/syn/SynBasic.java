/*
 * Holds the static state that one sync run shares: a database connection with auto-commit off, a
 * logger, the run's sync number and two mailers. The connection must be created before either
 * mailer, because both are built from it. The logger is set by the constructor, and the static
 * helpers rely on it. Those helpers run SQL on the shared connection and report failures through
 * error, which logs and mails. They return fallback values instead of throwing, and nothing is
 * saved until commit is called.
 */
package syn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import syn.util.DBConn;
import syn.util.DbUtil;
import syn.util.LoggerCreater;
import syn.util.Mailer;

public class SynBasic {
	// 是否测试环境
	public static boolean isTestEnvironment = false;

	// 内管系统数据库连接
	public static Connection zhcsConn;
	
	public static Logger logger = null;
	
	// 同步作业番号
	public static long SynId;

	// 系统邮件对像
	public static Mailer mail_sys = null;
	
	// 业务邮件对像
	public static Mailer mail_admin = null;

	public SynBasic() {
		// The field is static, so the logger is created by the first instance only and reused by
		// all later ones.
		if (logger == null) logger = LoggerCreater.getLogger("SynRpmLogger");
	}

	public void createZhcsConn() {
		try {
			DBConn dbconn = new DBConn();
			zhcsConn = dbconn.conn();
			// With auto-commit off, every update made through zhcsConn stays pending until commit
			// runs.
			zhcsConn.setAutoCommit(false);
			logger.info("建立内管数据库连接。");
		} catch (Exception e) {
			error("建立内管数据库连接失败", e);
		}
	}
	
	public static void error(String notes,Throwable e){
		logger.error(notes,e);
		// Every reported failure is also mailed through the business mailer, so mail_admin has to
		// exist before this is called.
		mail_admin.send(notes);
	}

	protected long getSynId() {
		Statement sm = null;
		ResultSet rs = null;
		// Takes the next value of a database sequence; -1 is returned both when no row comes back
		// and on SQL failure.
		String sql = "select  CTP_PM_SQ_RPMSYN.Nextval synId from dual";
		try {
			sm = zhcsConn.createStatement();
			rs = sm.executeQuery(sql);
			if (rs.next()) {
				long synId = rs.getLong("synId");
				logger.debug("synId=" + synId);
				return synId;
			} else {
				return -1;
			}
		} catch (SQLException e) {
			logger.error(sql);
			error("获取本次同步序号失败",e);
			return -1;
		} finally {
			DbUtil.closeResultSet(rs,"");
			DbUtil.closeStatement(sm,"");
		}
	}

	public void createSysMailer() {
		try {
			mail_sys = new Mailer(zhcsConn);
			mail_sys.setTitle("【珠海测试部内部管理系统】项目数据同步错误信息--本邮件仅供内部提醒之用");
			mail_sys.setReceiver("张明/珠海测试部/软件开发中心/ICBC");
			mail_sys.setSystem("珠海测试部内部管理系统");
			logger.info("建立系统邮件对象。");
		} catch (Exception e) {
			error("建立系统邮件对象失败", e);
		}
	}

	public void createAdminMailer() {
		try {
			mail_admin = new Mailer(zhcsConn);
			mail_admin.setTitle("【珠海测试部内部管理系统】项目数据同步提示信息--本邮件仅供内部提醒之用");
			if (isTestEnvironment) { // 测试环境
				mail_admin.setReceiver("张明/珠海测试部/软件开发中心/ICBC");
			} else { // 正式环境
				mail_admin.setReceiver("李华/珠海测试部/软件开发中心/ICBC");
				mail_admin.setReceiver("王芳/珠海测试部/软件开发中心/ICBC");
			}
			mail_admin.setSystem("珠海测试部内部管理系统");
			logger.info("建立业务邮件对象。");
		} catch (Exception e) {
			error("建立业务邮件对象失败", e);
		}
	}

	/**
	 * Returns the affected row count; 0 on failure, which looks the same as an update that matched
	 * no rows.
	 */
	public static int executeUpdate(String stepName,String sql) {
		Statement sm = null;
		try {
			sm = zhcsConn.createStatement();
			return sm.executeUpdate(sql);
		} catch (SQLException e) {
			logger.error(sql);
			error(stepName,e);
			return 0;
		} finally {
			DbUtil.closeStatement(sm,"关闭Statement");
		}
	}
	
	/**
	 * 获取该模块最后更新日期，初次执行时从2011年开始扫描
	 * @return yyyy-mm-dd
	 */
	public static String getLastUpdateDate(String stepName){
		// The date is stored as a yyyy-mm-dd string, which the controller's success status update
		// sets to today's date.
		String sql = "select lastUpdateDate from rpm_syn_steps where step_name=?";
		ResultSet rs = null;
		PreparedStatement sm = null;
		try {
			sm = zhcsConn.prepareStatement(sql);
			sm.setString(1, stepName);
			rs = sm.executeQuery();
			if (rs.next())
			{
				String lastUpdateDate = rs.getString("lastUpdateDate");
				logger.debug("项目信息上个更新日期（lastUpdateDate）=" + lastUpdateDate);
				return lastUpdateDate;
			} 
		} catch (SQLException e) {
			error("查询上次更新日期",e);
		} finally {
			DbUtil.closeResultSet(rs,"");
			DbUtil.closeStatement(sm,"");
		}
		// Reached when no row exists for the step or the query failed, so such a run scans from
		// the start of 2011.
		return "2011-01-01";
	}
	
	public float toFloatValue(String floatStr){
		float floatValue = 0f;
		// Null or empty text gives 0; other non-numeric text makes Float.valueOf throw
		// NumberFormatException.
		if ( (floatStr != null) && (!"".equals(floatStr)) ) {
			floatValue = Float.valueOf(floatStr);
		}
		return floatValue;
	}
	
	public float delphiToFunctionPoint(float delphi){
		// Scales by a fixed factor, e.g. 1.5 gives 33.0.
		return delphi * 22;
	}
	
	public static String getToday(){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");		
		String today = df.format(new Date());
		return today;
	}
	
	public static void commit(String msg){
		try {
			// Commits everything pending on the shared connection, including step status rows and
			// the step's own changes.
			zhcsConn.commit();
		} catch (SQLException e) {
			error(msg,e);
		}		
	}
	
	/**
	 * Closes both mailers before the connection.
	 */
	public static void close(String msg){ 
		mail_sys.close();
		mail_admin.close();
		try {
			if (zhcsConn != null) {
				zhcsConn.close();
				zhcsConn = null;
			}
		} catch (SQLException e) {
			error(msg, e);
		}
	}
}
