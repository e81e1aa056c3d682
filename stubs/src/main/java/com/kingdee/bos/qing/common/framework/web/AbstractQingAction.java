// Stand-in for the analysis framework's base web action: safety URLs, error replies and pages, and polling.
package com.kingdee.bos.qing.common.framework.web;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.framework.web.ws.AbstractQingWebSocket;
import com.kingdee.bos.qing.common.session.IQingSession;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.URLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractQingAction {
	private static final Map<String, String> SAFETY_TARGETS = new ConcurrentHashMap<String, String>();
	private static final Map<String, List<String>> POLLING_REPLIES = new HashMap<String, List<String>>();

	public interface ISafetyURL {
		void appendParamToUrl(String name, String value);

		void sendRedirect(HttpServletResponse response) throws IOException;
	}

	// Keeps its target page under a new random token, which the url carries as "token".
	public static class SafetyURL implements ISafetyURL {
		private String url;

		public SafetyURL(QingContext context, String appID, String title, String url, String targetURL) {
			String token = UUID.randomUUID().toString();
			SAFETY_TARGETS.put(token, targetURL);
			this.url = URLUtil.appendParamToUrl(url, "token", token);
		}

		public void appendParamToUrl(String name, String value) {
			url = URLUtil.appendParamToUrl(url, name, value);
		}

		public void sendRedirect(HttpServletResponse response) throws IOException {
			response.sendRedirect(url);
		}
	}

	protected abstract void dispatcherToUrl(HttpServletRequest request, HttpServletResponse response, String targetUrl) throws IOException;

	protected abstract String getQingErrorUrl();

	protected abstract String getQingClosableErrorUrl();

	protected void protectedSafetyUrl(HttpServletRequest request, HttpServletResponse response, QingContext context) throws IOException {
		String token = request.getParameter("token");
		String targetUrl = token == null ? null : SAFETY_TARGETS.get(token);
		if (targetUrl == null)
			handlerError(request, response, "invalidSafetyUrl", "unknown token");
		else
			dispatcherToUrl(request, response, targetUrl);
	}

	protected void handlerError(HttpServletRequest request, HttpServletResponse response, String errorCode, String errorMessage) {
		Map<String, String> error = new LinkedHashMap<String, String>();
		error.put("errorCode", errorCode);
		error.put("errorMessage", errorMessage);
		response.setContentType("application/json;charset=UTF-8");
		try {
			response.getWriter().write(JsonUtil.encodeToString(error));
		} catch (IOException e) {
			LogUtil.error(e);
		}
	}

	protected void handlerException(HttpServletRequest request, HttpServletResponse response, Throwable e) {
		showErrorPage(request, response, e, getQingErrorUrl());
	}

	protected void handlerExceptionForClosable(HttpServletRequest request, HttpServletResponse response, Throwable e) {
		showErrorPage(request, response, e, getQingClosableErrorUrl());
	}

	private void showErrorPage(HttpServletRequest request, HttpServletResponse response, Throwable e, String page) {
		LogUtil.error(e);
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		try {
			dispatcherToUrl(request, response, page);
		} catch (IOException ioe) {
			LogUtil.error(ioe);
		}
	}

	// The HTTP fallback of the websocket channel: a "message" is answered into the session's queue,
	// and the queue is sent as a JSON array and emptied.
	protected static void protectedDoPolling(HttpServletRequest request, IQingSession session, QingContext context, HttpServletResponse response) throws IOException {
		String message = request.getParameter("message");
		String reply = message == null ? null : AbstractQingWebSocket.answerRequestMessage(context, message);
		List<String> replies;
		synchronized (POLLING_REPLIES) {
			if (reply != null)
				POLLING_REPLIES.computeIfAbsent(session.getSessionId(), id -> new ArrayList<String>()).add(reply);
			replies = POLLING_REPLIES.remove(session.getSessionId());
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write("[" + (replies == null ? "" : String.join(",", replies)) + "]");
	}
}
