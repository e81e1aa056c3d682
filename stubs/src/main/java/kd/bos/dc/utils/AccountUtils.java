// Stand-in for the host platform's account lookup.
package kd.bos.dc.utils;

import kd.bos.tenant.TenantInfo;

public class AccountUtils {
	public static TenantInfo getTenantByid(String id) {
		return new TenantInfo(id);
	}
}
