// Stand-in for the analysis framework's log facade; nothing is logged before a logger is set.
package com.kingdee.bos.qing.util;

public class LogUtil {
	private static volatile Logger impl;

	public interface Logger {
		void error(String message, Throwable e);

		void warn(String message);
	}

	public static void setImpl(Logger logger) {
		impl = logger;
	}

	public static void error(String message, Throwable e) {
		if (impl != null)
			impl.error(message, e);
	}

	public static void error(Throwable e) {
		error(e.getMessage(), e);
	}

	public static void warn(String message) {
		if (impl != null)
			impl.warn(message);
	}
}
