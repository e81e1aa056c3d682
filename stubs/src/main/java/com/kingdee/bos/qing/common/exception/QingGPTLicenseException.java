// Stand-in for the analysis framework's GPT licence exception.
package com.kingdee.bos.qing.common.exception;

public class QingGPTLicenseException extends QingLicenseException {
	public static final QingGPTLicenseException NoLicenseException = new QingGPTLicenseException("no licence", 3010009);
	public static final QingGPTLicenseException NotRegisteredUserException = new QingGPTLicenseException("not a registered user", 3010010);

	public QingGPTLicenseException(String message) {
		super(message);
	}

	private QingGPTLicenseException(String message, int errorCode) {
		super(message, errorCode);
	}
}
