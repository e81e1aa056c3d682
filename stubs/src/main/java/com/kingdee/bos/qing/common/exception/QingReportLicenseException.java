// Stand-in for the analysis framework's report licence exception.
package com.kingdee.bos.qing.common.exception;

public class QingReportLicenseException extends QingLicenseException {
	public static final QingReportLicenseException NoLicenseException = new QingReportLicenseException("no licence", 3010005);
	public static final QingReportLicenseException NotRegisteredUserException = new QingReportLicenseException("not a registered user", 3010006);

	public QingReportLicenseException(String message) {
		super(message);
	}

	private QingReportLicenseException(String message, int errorCode) {
		super(message, errorCode);
	}
}
