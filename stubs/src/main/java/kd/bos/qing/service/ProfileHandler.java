// Stand-in for the analysis service's profile handler: files under the setting qing.file.root.
package kd.bos.qing.service;

import com.kingdee.bos.qing.common.rpc.common.QRpcServer;
import com.kingdee.bos.qing.filesystem.manager.api.IQRpcQingFileReadHandler;
import com.kingdee.bos.qing.util.CloseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class ProfileHandler {
	private static File root() {
		return new File(System.getProperty("qing.file.root", new File(System.getProperty("java.io.tmpdir"), "qing").getPath()));
	}

	// Opens the file for chunked reading over QRpc and answers the reader's "host:port/id".
	public byte[] prepareFileReadHandler(Map<String, String> params) throws IOException {
		final InputStream in = new FileInputStream(new File(new File(root(), params.get("qingTempFileType")), params.get("fileName")));
		IQRpcQingFileReadHandler reader = new IQRpcQingFileReadHandler() {
			public byte[] readNext(int size) {
				byte[] chunk = new byte[size];
				int length = 0;
				try {
					for (int n; length < size && (n = in.read(chunk, length, size - length)) > 0;)
						length += n;
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				return Arrays.copyOf(chunk, length);
			}

			public void close() {
				CloseUtil.close(in);
			}
		};
		return QRpcServer.export(reader).getBytes(StandardCharsets.UTF_8);
	}

	public byte[] downloadAsyncProfilerFile(Map<String, String> params) throws IOException {
		return Files.readAllBytes(new File(new File(root(), "profiler"), params.get("fileName")).toPath());
	}
}
