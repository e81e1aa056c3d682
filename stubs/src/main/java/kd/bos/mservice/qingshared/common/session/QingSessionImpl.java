// Stand-in for the integration module's session.
package kd.bos.mservice.qingshared.common.session;

import com.kingdee.bos.qing.common.session.IQingSession;

public class QingSessionImpl implements IQingSession {
	private final String sessionId;

	public QingSessionImpl(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}
}
