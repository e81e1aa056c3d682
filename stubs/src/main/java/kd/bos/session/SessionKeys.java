// Stand-in for the host platform's session cookie names.
package kd.bos.session;

public class SessionKeys {
	public static String getGlobalCookieSessionkey(String tenantId, String accountId) {
		if (accountId == null || accountId.trim().isEmpty())
			throw new IllegalArgumentException("accountId is blank");
		return getGlobalCookieSessionkey(tenantId) + "_" + accountId;
	}

	public static String getGlobalCookieSessionkey(String tenantId) {
		return "gsid_" + tenantId;
	}
}
