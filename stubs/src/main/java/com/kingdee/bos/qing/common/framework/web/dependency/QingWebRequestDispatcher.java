// Stand-in for the analysis framework's web request dispatcher: hands each request to the host's impl.
package com.kingdee.bos.qing.common.framework.web.dependency;

import com.kingdee.bos.qing.common.context.QingContext;

public class QingWebRequestDispatcher {
	private static volatile IQingWebRequestDispatcher impl;

	public static void setImpl(IQingWebRequestDispatcher dispatcher) {
		impl = dispatcher;
	}

	public static Object synDispatcher(QingContext context, String appID, String url, String methodName, Object[] params) {
		return impl.synDispatcher(context, appID, url, methodName, params);
	}
}
