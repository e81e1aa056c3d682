// Stand-in for the analysis framework's initialize service, found with java.util.ServiceLoader.
package com.kingdee.bos.qing.common.extension.api;

public abstract class AbstractQingInitializeService {
	public abstract void initialize();

	public abstract int initializationOrder();
}
