// Stand-in for the analysis framework's proxy handler that forwards each call to a remote invoker.
package com.kingdee.bos.qing.common.rpc.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class QRpcInvocationHandler implements InvocationHandler {
	private final RemoteInvokerProxy invokerProxy;

	// The timeout is left to RMI's own.
	public QRpcInvocationHandler(RemoteInvokerProxy invokerProxy, long timeoutMillis) {
		this.invokerProxy = invokerProxy;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return invokerProxy.invoke(method.getName(), method.getParameterTypes(), args);
	}
}
