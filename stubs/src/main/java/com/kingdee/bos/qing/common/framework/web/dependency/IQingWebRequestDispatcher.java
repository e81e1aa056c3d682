// Stand-in for the analysis framework's web request dispatcher type, which the host implements.
package com.kingdee.bos.qing.common.framework.web.dependency;

import com.kingdee.bos.qing.common.context.QingContext;

public interface IQingWebRequestDispatcher {
	Object synDispatcher(QingContext context, String appID, String url, String methodName, Object[] params);
}
