// Stand-in for the modeler service's permission checks: users listed in qing.modeler.permittedUsers.
package kd.bos.qing.service;

import com.kingdee.bos.qing.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kd.bos.context.RequestContext;

public class QingModelerService {
	public byte[] checkQingModelerPermission() {
		return checkPermission();
	}

	public byte[] checkQingMetricLibraryPermission() {
		return checkPermission();
	}

	private static byte[] checkPermission() {
		RequestContext context = RequestContext.get();
		String result;
		if (context == null || StringUtils.isBlank(context.getUserId()))
			result = "{\"errorCode\":1030002}";
		else
			result = "{\"data\":" + Arrays.asList(System.getProperty("qing.modeler.permittedUsers", "").split(","))
					.contains(context.getUserId()) + "}";
		return result.getBytes(StandardCharsets.UTF_8);
	}
}
