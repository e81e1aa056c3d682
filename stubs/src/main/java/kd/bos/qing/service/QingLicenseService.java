// Stand-in for the analysis licence server: it always refuses, by whether the request has a user.
package kd.bos.qing.service;

import com.kingdee.bos.qing.common.strategy.license.QingLicenseCheckResult;
import com.kingdee.bos.qing.util.StringUtils;

import kd.bos.context.RequestContext;

public class QingLicenseService {
	private static int refuse(int noLicense, int notRegistered) {
		RequestContext context = RequestContext.get();
		return context == null || StringUtils.isBlank(context.getUserId()) ? notRegistered : noLicense;
	}

	public int checkLicence() {
		return refuse(3010002, 3010003);
	}

	public int checkQingReportLicence() {
		return refuse(3010005, 3010006);
	}

	public int checkQingModelerLicense() {
		return 3010008;
	}

	public int checkQingGPTLicence() {
		return refuse(3010009, 3010010);
	}

	public int checkEmbeddedLicence(String billFormId, String pageId, String ctrlKey) {
		return checkLicence();
	}

	public QingLicenseCheckResult checkLicenseForPublish(String publishId) {
		return new QingLicenseCheckResult(false, String.valueOf(checkLicence()));
	}

	public QingLicenseCheckResult checkLicenseForPush(String pushTarget, String configId) {
		return checkLicenseForPublish(configId);
	}
}
