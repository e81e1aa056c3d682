// Stand-in for the host platform's microservice call: a public method of a service in kd.bos.qing.service.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDException;
import kd.bos.service.lookup.ServiceLookup;

public class DispatchServiceHelper {
	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
		if (!ServiceLookup.isSystemAppId(appId))
			throw new KDException("unknown app id " + appId, null);
		try {
			Class<?> service = Class.forName("kd.bos.qing.service." + serviceName);
			for (Method method : service.getMethods()) {
				if (method.getName().equals(methodName) && method.getParameterCount() == args.length)
					return method.invoke(service.getDeclaredConstructor().newInstance(), args);
			}
			throw new KDException("unknown method " + serviceName + "." + methodName, null);
		} catch (InvocationTargetException e) {
			throw new KDException(serviceName + "." + methodName + " failed: " + e.getCause(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new KDException("unknown service " + serviceName, e);
		}
	}
}
