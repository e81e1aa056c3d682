// Stand-in for the integration module's configuration-centre lock factory.
package kd.bos.mservice.qingshared.common.lock;

import com.kingdee.bos.qing.common.lock.ILockFactory;

public class CosmicLockFactory implements ILockFactory {
}
