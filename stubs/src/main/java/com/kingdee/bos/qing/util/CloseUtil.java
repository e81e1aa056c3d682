// Stand-in for the analysis framework's quiet close.
package com.kingdee.bos.qing.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {
	public static void close(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			try {
				if (closeable != null)
					closeable.close();
			} catch (IOException e) {
				LogUtil.warn("close failed " + e.getMessage());
			}
		}
	}
}
