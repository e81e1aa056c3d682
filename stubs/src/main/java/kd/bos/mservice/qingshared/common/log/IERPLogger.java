// Stand-in for the integration module's logger, on java.util.logging.
package kd.bos.mservice.qingshared.common.log;

import com.kingdee.bos.qing.util.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IERPLogger implements LogUtil.Logger {
	private static final Logger LOGGER = Logger.getLogger("qing");

	public void error(String message, Throwable e) {
		LOGGER.log(Level.SEVERE, message, e);
	}

	public void warn(String message) {
		LOGGER.warning(message);
	}
}
