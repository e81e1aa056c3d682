package kd.bos.web.qing.impl;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.framework.web.dependency.IQingWebRequestDispatcher;

/**
 * Web requests of the framework go to the app's QingService through the microservice dispatcher.
 */
public class QingWebDispatcherImpl implements IQingWebRequestDispatcher {
	@Override
	public Object synDispatcher(QingContext context, String appID, String url, String methodName, Object[] params) {
		return QingMServiceDispatcher.dispatch(appID, "QingService", "synDispatcher", url, methodName, params);
	}
}
