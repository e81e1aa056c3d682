/*
 * Tests the two channels that answer Qing request messages: HTTP polling through
 * QingSharedAction.doPolling and the websocket listener QingWebSockerListener. setUp points
 * qing.file.root at a temporary folder holding profiler/p.txt and registers one collecting
 * connection for QING_T and one for OTHER. tearDown unregisters both. Each test checks which
 * session or connection receives which reply text.
 */
package kd.bos.web.qing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.kingdee.bos.qing.common.framework.model.server.ServerWebsocketIsReadyMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.msgjet.websocket.MsgWebSocket;
import kd.bos.msgjet.websocket.WebSocketObject;
import kd.bos.session.SessionDAOFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class QingChannelTest {
	/**
	 * Asks the profile action for profiler/p.txt, which setUp fills with "hi", so a successful
	 * answer carries data "hi".
	 */
	private static final String MESSAGE = "{\"url\":\"/qingshared/profile.do\",\"method\":\"downloadAsyncProfilerFile\",\"params\":{\"fileName\":\"p.txt\"}}";
	@Rule
	public final TemporaryFolder root = new TemporaryFolder();
	private final List<String> qingReceived = new ArrayList<String>();
	private final List<String> otherReceived = new ArrayList<String>();
	/**
	 * Kept in fields because each evaluation of a method reference makes a new object, and
	 * tearDown must unregister the same instances.
	 */
	private final Consumer<String> qingConnection = qingReceived::add;
	private final Consumer<String> otherConnection = otherReceived::add;
	private final QingWebSockerListener listener = new QingWebSockerListener();

	@Before
	public void setUp() throws Exception {
		System.setProperty("qing.file.root", root.getRoot().getPath());
		Files.write(new File(root.newFolder("profiler"), "p.txt").toPath(), "hi".getBytes());
		MsgWebSocket.register("QING_T", qingConnection);
		MsgWebSocket.register("OTHER", otherConnection);
	}

	@After
	public void tearDown() {
		MsgWebSocket.unregister(qingConnection);
		MsgWebSocket.unregister(otherConnection);
	}

	/**
	 * Binds a new request context under the given global session id, since replies queue per
	 * session, then polls with an optional message.
	 */
	private static String poll(String sessionId, String message) throws Exception {
		RequestContext.create().setGlobalSessionId(sessionId);
		MockHttpServletRequest request = new MockHttpServletRequest();
		if (message != null)
			request.addParameter("message", message);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new QingSharedAction().doPolling(request, response);
		return response.getContentAsString();
	}

	@Test
	public void pollingAnswersTheMessageOnceForItsSession() throws Exception {
		// s2 gets an empty array because queues are per session, s1 again gets one because reading
		// empties the queue, and a missing file returns a requestFailed entry.
		assertEquals("[{\"data\":\"hi\"}]", poll("s1", MESSAGE));
		assertEquals("[]", poll("s2", null));
		assertEquals("[]", poll("s1", null));
		assertTrue(poll("s1", MESSAGE.replace("p.txt", "none.txt")).startsWith("[{\"errorCode\":\"requestFailed\""));
	}

	@Test
	public void websocketConnectSendsTheReadyMessageToQingTypesOnly() {
		// Both connects share one session id, so only the identify type decides that QING_T gets
		// one ready message and OTHER none.
		listener.onConnect(new WebSocketObject("s", "QING_T"));
		listener.onConnect(new WebSocketObject("s", "OTHER"));
		assertEquals(ServerWebsocketIsReadyMessage.createEncodeMessage(), qingReceived.get(0));
		assertEquals(1, qingReceived.size());
		assertTrue(otherReceived.isEmpty());
	}

	private static void storeSession(String sessionId, String orgId) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("userId", "1");
		attributes.put("orgId", orgId);
		SessionDAOFactory.getSessionDAO(sessionId).setAttributes(attributes);
	}

	@Test
	public void websocketMessageIsAnsweredForASignedInSession() {
		storeSession("ws1", "5");
		listener.onMessage(new WebSocketObject("ws1", "QING_T"), MESSAGE);
		// List.toString brackets the single reply, so it compares in the same form as a polling
		// answer.
		assertEquals("[{\"data\":\"hi\"}]", qingReceived.toString());
		assertEquals("ws1", RequestContext.get().getGlobalSessionId());
		// A null session id and an OTHER type must send nothing; an orgId of "org" is not numeric,
		// so onMessage throws before sending.
		listener.onMessage(new WebSocketObject(null, "QING_T"), MESSAGE);
		listener.onMessage(new WebSocketObject("ws1", "OTHER"), MESSAGE);
		storeSession("ws2", "org");
		assertThrows(NumberFormatException.class, () -> listener.onMessage(new WebSocketObject("ws2", "QING_T"), MESSAGE));
		assertEquals(1, qingReceived.size());
		assertTrue(otherReceived.isEmpty());
	}
}
