// Stand-in for the analysis framework's kinds of temporary file.
package com.kingdee.bos.qing.filesystem.manager.model;

public enum QingTempFileType {
	EXPORT("export");

	private final String subFolder;

	QingTempFileType(String subFolder) {
		this.subFolder = subFolder;
	}

	public String getSubFolder() {
		return subFolder;
	}
}
