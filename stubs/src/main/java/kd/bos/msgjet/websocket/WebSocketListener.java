// Stand-in for the host platform's websocket listener type.
package kd.bos.msgjet.websocket;

public interface WebSocketListener {
	void onConnect(WebSocketObject webSocketObject);

	void onMessage(WebSocketObject webSocketObject, String message);

	void onClose(WebSocketObject webSocketObject);
}
