// Stand-in for the analysis framework's modeler licence exception.
package com.kingdee.bos.qing.common.exception;

public class QingModelerLicenseException extends QingLicenseException {
	public static final QingModelerLicenseException NoLicenseException = new QingModelerLicenseException("no licence", 3010008);
	public static final QingModelerLicenseException NonsupportException = new QingModelerLicenseException("not supported", 3010013);

	public QingModelerLicenseException(String message) {
		super(message);
	}

	private QingModelerLicenseException(String message, int errorCode) {
		super(message, errorCode);
	}
}
