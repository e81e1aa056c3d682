// Stand-in for the analysis framework's sender of server messages.
package com.kingdee.bos.qing.common.framework.web;

public interface IServerMessageSender {
	void sendMessage(String message);
}
