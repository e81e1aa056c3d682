// Stand-in for the analysis framework's holder of the global lock factory.
package com.kingdee.bos.qing.common.lock;

public class LockFactory {
	private static volatile ILockFactory impl;

	public static void setImpl(ILockFactory factory) {
		impl = factory;
	}

	public static ILockFactory getImpl() {
		return impl;
	}
}
