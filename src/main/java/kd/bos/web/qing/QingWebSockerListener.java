/*
 * Connects the messaging websocket layer to the Qing websocket framework for connections whose
 * identify type starts with "QING". When the class loads, it runs Qing's start-up initialization
 * once. On connect, it pushes an encoded "server websocket is ready" message to that identify
 * type. On each message, it first builds a request context from the socket's session attributes,
 * then passes the text to the inherited onRequestMessage with a new QingIntegratedContext.
 * Outgoing server messages go through a ServerMessageSender4WS bound to the identify type.
 */
package kd.bos.web.qing;

import com.kingdee.bos.qing.common.framework.model.server.ServerWebsocketIsReadyMessage;
import com.kingdee.bos.qing.common.framework.web.IServerMessageSender;
import com.kingdee.bos.qing.common.framework.web.ws.AbstractQingWebSocket;
import com.kingdee.bos.qing.common.init.QingInitializeHelper;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.msgjet.websocket.MsgWebSocket;
import kd.bos.msgjet.websocket.WebSocketListener;
import kd.bos.msgjet.websocket.WebSocketObject;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.web.qing.impl.ServerMessageSender4WS;

public class QingWebSockerListener extends AbstractQingWebSocket implements WebSocketListener {
	static {
		// Runs once per class load, so initialization is done before any websocket callback on
		// this listener.
		QingInitializeHelper.initializeOnStart();
	}
	@Override
	public void onConnect(WebSocketObject webSocketObject) {
		String identifytype = webSocketObject.getIdentifyType();
		// A null type, or one without the QING prefix, is ignored and gets no ready message.
		if (identifytype!=null && identifytype.startsWith("QING")) {
			MsgWebSocket.sendMessage(identifytype, ServerWebsocketIsReadyMessage.createEncodeMessage());
		}
	}

	/**
	 * Fills a newly created RequestContext from ten attributes of the session's stored data,
	 * together with the global session id.
	 */
	private void initRequestContext(String sessionId) {
		SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);
		Map<String, String> sessionInfo = sessionDAO.getAttributesAsMap(new String[] {"tenantId","userId","requestId","client","userType","uid","userName","userOpenId","orgId","accountId"});
		RequestContext requestContext = RequestContext.create();
		requestContext.setRequestId(sessionInfo.get("requestId"));
		// The trace id is generated fresh on each call rather than read from the session, so every
		// message gets its own trace.
		requestContext.setTraceId(TraceIdUtil.createTraceIdString());
		requestContext.setClient(sessionInfo.get("client"));
		requestContext.setAccountId(sessionInfo.get("accountId"));
		requestContext.setUserId(sessionInfo.get("userId"));
		requestContext.setUserType(sessionInfo.get("userType"));
		requestContext.setUid(sessionInfo.get("uid"));
		requestContext.setUserOpenId(sessionInfo.get("userOpenId"));
		// Long.parseLong throws NumberFormatException when orgId is absent (null) or not numeric,
		// and that aborts the whole message.
		requestContext.setOrgId(Long.parseLong(sessionInfo.get("orgId")));
		requestContext.setUserName(sessionInfo.get("userName"));
		requestContext.setTenantId(sessionInfo.get("tenantId"));
		requestContext.setGlobalSessionId(sessionId);
	}

	@Override
	public void onMessage(WebSocketObject webSocketObject, String message) {
		
		String sessionId = webSocketObject.getSessionId();
		String identifytype = webSocketObject.getIdentifyType();
		// A message is dropped silently unless it has a session id and a QING-prefixed identify
		// type.
		if (sessionId!=null && identifytype!=null &&  identifytype.startsWith("QING")) {
			// Runs before the dispatch so the request context for this call carries the session's
			// user, tenant and account.
			initRequestContext(sessionId);
			onRequestMessage(new QingIntegratedContext(), identifytype, message);
		}
	}

	@Override
	public void onClose(WebSocketObject webSocketObject) {
		
	}

	@Override
	protected IServerMessageSender createMessageListenr(String identifytype) {
		return new ServerMessageSender4WS(identifytype);
	}
}
