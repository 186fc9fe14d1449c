/*
 * Hands out log4j loggers, configuring log4j from ./conf/log4j.properties on the first request
 * only; the method is synchronized, so threads racing on the first call configure once.
 */
package syn.util;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 日志对象，首次调用时按./conf/log4j.properties配置log4j
 */
public class LoggerCreater {
	
	private static boolean configured = false;

	public static synchronized Logger getLogger(String name) {
		if (!configured) {
			PropertyConfigurator.configure("./conf/log4j.properties");
			configured = true;
		}
		return Logger.getLogger(name);
	}
}
