// Stand-in for the host platform's request context: thread-local, with the members this module uses.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();
	private String requestId, traceId, client, accountId, userId, userType, uid, userOpenId, userName, tenantId, globalSessionId;
	private long orgId;
	private Lang lang;

	public static RequestContext create() {
		CURRENT.set(new RequestContext());
		return CURRENT.get();
	}

	public static RequestContext get() {
		return CURRENT.get();
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserOpenId(String userOpenId) {
		this.userOpenId = userOpenId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setGlobalSessionId(String globalSessionId) {
		this.globalSessionId = globalSessionId;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getUserId() {
		return userId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getGlobalSessionId() {
		return globalSessionId;
	}

	public Lang getLang() {
		return lang;
	}
}
