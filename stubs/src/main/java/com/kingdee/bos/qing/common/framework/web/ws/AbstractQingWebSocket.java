// Stand-in for the analysis framework's websocket base: answers request messages through the dispatcher.
package com.kingdee.bos.qing.common.framework.web.ws;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.framework.web.IServerMessageSender;
import com.kingdee.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractQingWebSocket {
	protected abstract IServerMessageSender createMessageListenr(String identifytype);

	protected void onRequestMessage(QingContext context, String identifytype, String message) {
		createMessageListenr(identifytype).sendMessage(answerRequestMessage(context, message));
	}

	// Answers {"url","method","params"} with {"data"} or {"errorCode","errorMessage"}; polling uses it too.
	public static String answerRequestMessage(QingContext context, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		try {
			Map<?, ?> request = JsonUtil.decodeFromString(message, Map.class);
			byte[] result = (byte[]) QingWebRequestDispatcher.synDispatcher(context, "qing",
					(String) request.get("url"), (String) request.get("method"), new Object[] { request.get("params") });
			reply.put("data", new String(result, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			LogUtil.error(e);
			reply.put("errorCode", "requestFailed");
			reply.put("errorMessage", e.getMessage());
		}
		return JsonUtil.encodeToString(reply);
	}
}
