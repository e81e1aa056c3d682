// Stand-in for the analysis framework's remote-call apps.
package com.kingdee.bos.qing.common.rpc.common;

public enum QRpcSystemApp {
	Qing
}
