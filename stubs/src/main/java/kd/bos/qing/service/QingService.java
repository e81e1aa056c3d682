// Stand-in for the analysis service's dispatcher: calls a method of the handler for a url.
package kd.bos.qing.service;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class QingService {
	public Object synDispatcher(String url, String methodName, Object[] params) throws Exception {
		if (!"/qingshared/profile.do".equals(url))
			throw new IllegalArgumentException("no handler for " + url);
		ProfileHandler handler = new ProfileHandler();
		try {
			return ProfileHandler.class.getMethod(methodName, Map.class).invoke(handler, params);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
}
