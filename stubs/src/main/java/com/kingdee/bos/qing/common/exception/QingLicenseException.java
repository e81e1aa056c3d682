// Stand-in for the analysis framework's licence exception.
package com.kingdee.bos.qing.common.exception;

public class QingLicenseException extends AbstractQingException {
	public static final QingLicenseException NoLicenseException = new QingLicenseException("no licence", 3010002);
	public static final QingLicenseException NotRegisteredUserException = new QingLicenseException("not a registered user", 3010003);

	public QingLicenseException(String message) {
		this(message, 3010001);
	}

	public QingLicenseException(String message, int errorCode) {
		super(message, errorCode);
	}
}
