/*
 * Keeps database settings loaded from ./conf/db.properties when the object is built. Setters can
 * override host, SID, user and password afterwards. Each conn() call opens a new JDBC connection
 * from the current values, and other keys of the same file stay readable through getSetting.
 */
package syn.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 数据库连接，默认设置取自./conf/db.properties，可由set方法覆盖
 */
public class DBConn {
	
	//数据库主机
	private String dbHost;
	
	//数据库SID
	private String sid;
	
	//用户名
	private String userID;
	
	//密码
	private String password;
	
	//JDBC地址，设置后不再按主机和SID拼接
	private String url;
	
	//./conf/db.properties的全部设置
	private Properties conf = new Properties();
	
	/**
	 * A missing file fails the constructor with an IOException; the stream is closed even if
	 * loading fails, and absent keys leave their fields null.
	 */
	public DBConn() throws IOException {
		FileInputStream in = new FileInputStream("./conf/db.properties");
		try {
			conf.load(in);
		} finally {
			in.close();
		}
		dbHost = conf.getProperty("dbHost");
		sid = conf.getProperty("sid");
		userID = conf.getProperty("userID");
		password = conf.getProperty("password");
		url = conf.getProperty("url");
	}

	/**
	 * 取./conf/db.properties中的其他设置，如tool.ProjectPlan的账号
	 */
	public String getSetting(String key) {
		return conf.getProperty(key);
	}

	public void setDBHost(String dbHost) {
		this.dbHost = dbHost;
	}

	public void setSID(String sid) {
		this.sid = sid;
	}

	public void setuserID(String userID) {
		this.userID = userID;
	}

	public void setpassword(String password) {
		this.password = password;
	}
	
	/**
	 * 建立数据库连接
	 */
	public Connection conn() throws SQLException {
		// A non-empty url wins, so setDBHost and setSID then have no effect; with url unset, host
		// db1 and SID ctp give jdbc:oracle:thin:@db1:1521:ctp.
		String address = url;
		if (address == null || "".equals(address)) {
			address = "jdbc:oracle:thin:@" + dbHost + ":1521:" + sid;
		}
		// Every call opens a fresh connection that the caller must close.
		return DriverManager.getConnection(address, userID, password);
	}
}
