/*
 * Closes result sets and statements quietly: a null argument is ignored, and an SQLException from
 * close is logged with the caller's message instead of thrown, so cleanup code can call these
 * without its own handling.
 */
package syn.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * 数据库资源关闭
 */
public class DbUtil {
	
	private static Logger logger = LoggerCreater.getLogger("SynRpmLogger");

	public static void closeResultSet(ResultSet rs, String msg) {
		if (rs != null) try {
			rs.close();
		} catch (SQLException e) {
			logger.error(msg, e);
		}
	}

	public static void closeStatement(Statement sm, String msg) {
		if (sm != null) try {
			sm.close();
		} catch (SQLException e) {
			logger.error(msg, e);
		}
	}
}
