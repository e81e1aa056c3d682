// Stand-in for the host platform's session store, in memory.
package kd.bos.session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionDAO {
	private static final Map<String, Map<String, String>> SESSIONS = new ConcurrentHashMap<String, Map<String, String>>();
	private final String sessionId;

	SessionDAO(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setAttributes(Map<String, String> attributes) {
		SESSIONS.put(sessionId, new HashMap<String, String>(attributes));
	}

	public Map<String, String> getAttributesAsMap(String[] keys) {
		Map<String, String> stored = SESSIONS.getOrDefault(sessionId, new HashMap<String, String>());
		Map<String, String> attributes = new HashMap<String, String>();
		for (String key : keys)
			attributes.put(key, stored.get(key));
		return attributes;
	}
}
