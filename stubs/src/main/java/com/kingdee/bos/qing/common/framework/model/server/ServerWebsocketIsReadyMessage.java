// Stand-in for the analysis framework's "server websocket is ready" message.
package com.kingdee.bos.qing.common.framework.model.server;

public class ServerWebsocketIsReadyMessage {
	public static String createEncodeMessage() {
		return "{\"type\":\"serverWebsocketIsReady\"}";
	}
}
