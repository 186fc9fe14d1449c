package stub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * Starts the stand-ins that the programs use on this machine (README, "Stand-ins"):
 * - the Oracle database: H2 1.4.200 in Oracle mode, a TCP server on localhost:9092 holding the
 *   in-memory database ctp (sql/schema.sql, then the sample rows of stubs/data/seed.sql and the
 *   users of stubs/users.sql), owned by the user of conf/db.properties;
 * - SEAS and PDM: an Axis SimpleAxisServer on localhost:8089 serving stubs/server-config.wsdd,
 *   which the programs reach with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8089.
 * Runs until stopped; the database starts anew each time.
 */
public class StandIns {

	public static final int DB_PORT = 9092;

	public static final int SOAP_PORT = 8089;

	// Keeps the in-memory database open while the stand-ins run
	private static Connection owner;

	public static void main(String[] args) throws Exception {
		startDatabase();
		startSoap();
		System.out.println("Stand-ins ready: database on localhost:" + DB_PORT + ", SOAP on localhost:" + SOAP_PORT);
	}

	public static void startDatabase() throws Exception {
		Properties conf = new Properties();
		InputStream in = new FileInputStream("conf/db.properties");
		try {
			conf.load(in);
		} finally {
			in.close();
		}
		owner = DriverManager.getConnection("jdbc:h2:mem:ctp;DB_CLOSE_DELAY=-1;MODE=Oracle",
				conf.getProperty("userID"), conf.getProperty("password"));
		loadDatabase();
		Server.createTcpServer("-tcpPort", String.valueOf(DB_PORT)).start();
	}

	/**
	 * Drops everything in the database and loads the schema, the sample rows and the users anew.
	 */
	public static void loadDatabase() throws Exception {
		owner.createStatement().execute("DROP ALL OBJECTS");
		String[] scripts = { "sql/schema.sql", "stubs/data/seed.sql", "stubs/users.sql" };
		for (String script : scripts) {
			RunScript.execute(owner, new InputStreamReader(new FileInputStream(script), StandardCharsets.UTF_8));
		}
	}

	public static SimpleAxisServer startSoap() throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(new FileInputStream("stubs/server-config.wsdd")));
		server.setServerSocket(new ServerSocket(SOAP_PORT));
		server.start(true);
		return server;
	}
}
