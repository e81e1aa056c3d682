// Stand-in for the analysis framework's lock factory type.
package com.kingdee.bos.qing.common.lock;

public interface ILockFactory {
}
