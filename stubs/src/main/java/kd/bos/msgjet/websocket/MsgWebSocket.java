// Stand-in for the host platform's websocket sender: the start registers each open connection.
package kd.bos.msgjet.websocket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class MsgWebSocket {
	private static final Map<Consumer<String>, String> CONNECTIONS = new ConcurrentHashMap<Consumer<String>, String>();

	public static void register(String identifyType, Consumer<String> connection) {
		CONNECTIONS.put(connection, identifyType);
	}

	public static void unregister(Consumer<String> connection) {
		CONNECTIONS.remove(connection);
	}

	// Sends to every open connection of that identify type.
	public static void sendMessage(String identifyType, String message) {
		for (Map.Entry<Consumer<String>, String> connection : CONNECTIONS.entrySet()) {
			if (connection.getValue().equals(identifyType))
				connection.getKey().accept(message);
		}
	}
}
