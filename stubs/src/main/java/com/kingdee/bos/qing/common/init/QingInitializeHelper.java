// Stand-in for the analysis framework's start-up: runs the registered initialize services once per JVM.
package com.kingdee.bos.qing.common.init;

import com.kingdee.bos.qing.common.extension.api.AbstractQingInitializeService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;

public class QingInitializeHelper {
	private static boolean initialized;

	public static synchronized void initializeOnStart() {
		if (initialized)
			return;
		initialized = true;
		List<AbstractQingInitializeService> services = new ArrayList<AbstractQingInitializeService>();
		for (AbstractQingInitializeService service : ServiceLoader.load(AbstractQingInitializeService.class))
			services.add(service);
		services.sort(Comparator.comparingInt(AbstractQingInitializeService::initializationOrder));
		for (AbstractQingInitializeService service : services)
			service.initialize();
	}
}
