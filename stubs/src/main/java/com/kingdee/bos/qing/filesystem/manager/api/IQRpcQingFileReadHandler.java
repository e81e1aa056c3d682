// Stand-in for the analysis framework's remote reader of a file, chunk by chunk.
package com.kingdee.bos.qing.filesystem.manager.api;

public interface IQRpcQingFileReadHandler {
	byte[] readNext(int size);

	void close();
}
