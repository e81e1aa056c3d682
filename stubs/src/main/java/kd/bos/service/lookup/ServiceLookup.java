// Stand-in for the host platform's service lookup: the known app ids.
package kd.bos.service.lookup;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServiceLookup {
	private static final Set<String> SYSTEM_APP_IDS = new CopyOnWriteArraySet<String>();

	public static void addSystemAppId(String... appIds) {
		SYSTEM_APP_IDS.addAll(Arrays.asList(appIds));
	}

	public static boolean isSystemAppId(String appId) {
		return SYSTEM_APP_IDS.contains(appId);
	}
}
