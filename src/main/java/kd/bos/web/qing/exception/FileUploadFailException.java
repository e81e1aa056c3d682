/*
 * Checked exception whose message says why an uploaded file was refused.
 */
package kd.bos.web.qing.exception;

/**
 * 上传文件校验不通过
 */
public class FileUploadFailException extends Exception {
	public FileUploadFailException(String message) {
		super(message);
	}
}
