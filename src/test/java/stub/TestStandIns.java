package stub;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.transport.http.SimpleAxisServer;

import syn.util.DBConn;

/**
 * Runs the stand-ins inside the test JVM (started once, the database loaded anew for each caller)
 * and reads rows back through the program's own connection settings.
 */
public class TestStandIns {

	private static SimpleAxisServer soap;

	public static void reset() throws Exception {
		if (soap == null) {
			StandIns.startDatabase();
			soap = StandIns.startSoap();
		} else {
			StandIns.loadDatabase();
		}
	}

	public static void stopSoap() {
		soap.stop();
	}

	public static void startSoap() throws Exception {
		soap = StandIns.startSoap();
	}

	/** Each row of the query as its columns joined by "|". */
	public static List<String> rows(String sql) throws Exception {
		Connection conn = new DBConn().conn();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			List<String> rows = new ArrayList<String>();
			while (rs.next()) {
				StringBuilder row = new StringBuilder(rs.getString(1));
				for (int i = 2; i <= meta.getColumnCount(); i++) {
					row.append('|').append(rs.getString(i));
				}
				rows.add(row.toString());
			}
			return rows;
		} finally {
			conn.close();
		}
	}
}
