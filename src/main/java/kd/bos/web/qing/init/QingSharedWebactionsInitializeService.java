/*
 * Start-up service that wires this module into the Qing framework. It installs the logger first,
 * then a lock factory, three custom strategies and the web request dispatcher. The lock backend is
 * chosen from a system property. initializationOrder reports 2 to the framework for sequencing
 * among initializers.
 */
package kd.bos.web.qing.init;

import com.kingdee.bos.qing.common.extension.api.AbstractQingInitializeService;
import com.kingdee.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.kingdee.bos.qing.common.lock.LockFactory;
import com.kingdee.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.kingdee.bos.qing.util.LogUtil;

import kd.bos.mservice.qingshared.common.lock.CosmicLockFactory;
import kd.bos.mservice.qingshared.common.lock.ZKLockFactory;
import kd.bos.mservice.qingshared.common.log.IERPLogger;
import kd.bos.mservice.qingshared.customservice.COSMICResponseImpl;
import kd.bos.mservice.qingshared.customservice.QingClientClosedStrategyImpl;
import kd.bos.mservice.qingshared.customservice.SessionFactoryStrategyImpl;
import kd.bos.web.qing.impl.QingWebDispatcherImpl;

/**
 * 初始化入口服务
 */
public class QingSharedWebactionsInitializeService extends AbstractQingInitializeService {
	public QingSharedWebactionsInitializeService() {
	}

	public void initialize() {
		// The logger is installed first so that the steps after it log through IERPLogger.
		LogUtil.setImpl(new IERPLogger());
		setGlobalLockFactory();
		CustomStrategyRegistrar.register(new SessionFactoryStrategyImpl());
		CustomStrategyRegistrar.register(new QingClientClosedStrategyImpl());
		CustomStrategyRegistrar.register(new COSMICResponseImpl());
		// Web requests from the framework are routed to QingWebDispatcherImpl from this point on.
		QingWebRequestDispatcher.setImpl(new QingWebDispatcherImpl());
	}

	public int initializationOrder() {
		return 2;
	}

	private void setGlobalLockFactory() {
		// If configUrl.type equals "nacos" in any letter case, CosmicLockFactory is used. Any
		// other value, or no property at all (equalsIgnoreCase(null) is false), selects
		// ZKLockFactory.
		if ("nacos".equalsIgnoreCase(System.getProperty("configUrl.type"))) {
			LockFactory.setImpl(new CosmicLockFactory());
		} else {
			LockFactory.setImpl(new ZKLockFactory());
		}

	}

}
