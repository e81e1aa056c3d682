/*
 * Sends each server message over MsgWebSocket to the connections registered under the identify
 * type fixed when the sender is built.
 */
package kd.bos.web.qing.impl;

import com.kingdee.bos.qing.common.framework.web.IServerMessageSender;

import kd.bos.msgjet.websocket.MsgWebSocket;

public class ServerMessageSender4WS implements IServerMessageSender {
	private final String identifytype;

	public ServerMessageSender4WS(String identifytype) {
		this.identifytype = identifytype;
	}

	@Override
	public void sendMessage(String message) {
		MsgWebSocket.sendMessage(identifytype, message);
	}
}
