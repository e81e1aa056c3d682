/*
 * Forwards a call, named by app id, service and method, to a BOS service through
 * DispatchServiceHelper. It logs the message of any KDException and then rethrows it.
 */
package kd.bos.web.qing.impl;

import com.kingdee.bos.qing.util.LogUtil;

import kd.bos.exception.KDException;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.DispatchServiceHelper;

public class QingMServiceDispatcher {
	static {
		// Registers the three app ids as system apps once, when the class loads, before any
		// dispatch.
		ServiceLookup
				.addSystemAppId("qing", "qing_rpt", "qing_modeler");
	}

	public static Object dispatch(String appID, String serviceName,
			String methodName, Object... paras) {
		try {
			return DispatchServiceHelper.invokeBOSService(appID, serviceName,
					methodName, paras);
		} catch (KDException e) {
			LogUtil.warn("QingMservice dispatch error " + e.getMessage());
			// The same exception is rethrown, so callers still handle it after the warning is
			// logged.
			throw e;
		}
	}

}
