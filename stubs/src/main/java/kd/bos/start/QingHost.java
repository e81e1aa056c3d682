// Stand-in for the host platform's web server: signs requests in and serves the .do actions and the websocket on Jetty.
package kd.bos.start;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.msgjet.websocket.MsgWebSocket;
import kd.bos.msgjet.websocket.WebSocketObject;
import kd.bos.session.SessionDAOFactory;
import kd.bos.web.qing.QingSharedAction;
import kd.bos.web.qing.QingWebSockerListener;

public class QingHost {
	private static final String[][] SIGN_IN_DEFAULTS = { { "tenantId", "tenant" }, { "accountId", "account" },
			{ "userId", "1" }, { "userName", "user" }, { "orgId", "1" }, { "lang", "zh_CN" } };
	private static final QingSharedAction ACTION = new QingSharedAction();
	private static final QingWebSockerListener LISTENER = new QingWebSockerListener();

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("host.port", 8080);
		if (System.getProperty("domain.contextUrl") == null)
			System.setProperty("domain.contextUrl", "http://localhost:" + port);
		Server server = new Server(new InetSocketAddress("localhost", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				serve(request, response);
			}
		}), "*.do");
		WebSocketServerContainerInitializer.configure(context, (servletContext, container) -> container.addEndpoint(Channel.class));
		server.setHandler(context);
		server.start();
		server.join();
	}

	// Signs the request in with its parameters or the defaults, then calls doName, else name, for /.../name.do.
	static void serve(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String sessionId = request.getSession().getId();
		Map<String, String> user = new HashMap<String, String>();
		for (String[] attribute : SIGN_IN_DEFAULTS)
			user.put(attribute[0], request.getParameter(attribute[0]) == null ? attribute[1] : request.getParameter(attribute[0]));
		SessionDAOFactory.getSessionDAO(sessionId).setAttributes(user);
		RequestContext context = RequestContext.create();
		context.setGlobalSessionId(sessionId);
		context.setTenantId(user.get("tenantId"));
		context.setAccountId(user.get("accountId"));
		context.setUserId(user.get("userId"));
		context.setUserName(user.get("userName"));
		context.setLang(Lang.valueOf(user.get("lang")));
		String uri = request.getRequestURI();
		String name = uri.substring(uri.lastIndexOf('/') + 1, uri.length() - ".do".length());
		Method action = find("do" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
		if (action == null)
			action = find(name);
		if (action == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			action.invoke(ACTION, request, response);
		} catch (ReflectiveOperationException e) {
			throw new IOException(e.getCause());
		}
	}

	private static Method find(String name) {
		try {
			return QingSharedAction.class.getMethod(name, HttpServletRequest.class, HttpServletResponse.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	@ServerEndpoint("/msgwebsocket")
	public static class Channel {
		private WebSocketObject webSocketObject;
		private Consumer<String> connection;

		@OnOpen
		public void open(Session session) {
			Map<String, List<String>> params = session.getRequestParameterMap();
			webSocketObject = new WebSocketObject(first(params.get("sessionId")), first(params.get("identifyType")));
			connection = message -> session.getAsyncRemote().sendText(message);
			MsgWebSocket.register(String.valueOf(webSocketObject.getIdentifyType()), connection);
			LISTENER.onConnect(webSocketObject);
		}

		@OnMessage
		public void message(String message) {
			LISTENER.onMessage(webSocketObject, message);
		}

		@OnClose
		public void close() {
			MsgWebSocket.unregister(connection);
			LISTENER.onClose(webSocketObject);
		}

		private static String first(List<String> values) {
			return values == null ? null : values.get(0);
		}
	}
}
