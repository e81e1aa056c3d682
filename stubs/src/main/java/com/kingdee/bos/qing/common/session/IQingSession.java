// Stand-in for the analysis framework's session.
package com.kingdee.bos.qing.common.session;

public interface IQingSession {
	String getSessionId();
}
