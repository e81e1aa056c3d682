// Stand-in for the analysis framework's client end of a remote invoker, looked up in the RMI registry.
package com.kingdee.bos.qing.common.rpc.common;

import com.kingdee.bos.qing.util.LogUtil;

import java.rmi.registry.LocateRegistry;

public class RemoteInvokerProxy {
	private final QRpcServer.Invoker invoker;

	public RemoteInvokerProxy(QRpcSystemApp app, String invokerId, String host, int port, boolean shared) throws Exception {
		invoker = (QRpcServer.Invoker) LocateRegistry.getRegistry(host, port).lookup(invokerId);
	}

	Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception {
		return invoker.invoke(methodName, parameterTypes, args);
	}

	// Lets the server go of the exported object.
	public void close() {
		try {
			invoker.release();
		} catch (Exception e) {
			LogUtil.warn("release remote invoker failed " + e.getMessage());
		}
	}
}
