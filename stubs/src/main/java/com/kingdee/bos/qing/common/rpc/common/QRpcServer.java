// Stand-in for the analysis framework's remote-call server: exports objects over java.rmi.
package com.kingdee.bos.qing.common.rpc.common;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.UUID;

public class QRpcServer {
	private static Registry registry;
	private static String address;

	public interface Invoker extends Remote {
		Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception;

		void release() throws Exception;
	}

	// Exports target under a new id and answers "host:port/id"; host and port are settings.
	public static synchronized String export(Object target) throws RemoteException {
		if (registry == null) {
			String host = System.getProperty("qing.qrpc.host", "localhost");
			int port = Integer.getInteger("qing.qrpc.port", Registry.REGISTRY_PORT);
			System.setProperty("java.rmi.server.hostname", host);
			registry = LocateRegistry.createRegistry(port);
			address = host + ":" + port;
		}
		String id = UUID.randomUUID().toString();
		registry.rebind(id, UnicastRemoteObject.exportObject(new Exported(id, target), 0));
		return address + "/" + id;
	}

	private static class Exported implements Invoker {
		private final String id;
		private final Object target;

		Exported(String id, Object target) {
			this.id = id;
			this.target = target;
		}

		public Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			method.setAccessible(true);
			return method.invoke(target, args);
		}

		public void release() throws Exception {
			registry.unbind(id);
			UnicastRemoteObject.unexportObject(this, true);
		}
	}
}
