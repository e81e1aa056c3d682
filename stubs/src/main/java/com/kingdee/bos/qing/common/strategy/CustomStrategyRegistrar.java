// Stand-in for the analysis framework's registry of custom strategies.
package com.kingdee.bos.qing.common.strategy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomStrategyRegistrar {
	private static final List<Object> STRATEGIES = new CopyOnWriteArrayList<Object>();

	public static void register(Object strategy) {
		STRATEGIES.add(strategy);
	}
}
