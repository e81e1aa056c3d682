// Stand-in for the integration module's analysis context on the host platform.
package kd.bos.mservice.qingshared.common.context;

import com.kingdee.bos.qing.common.context.QingContext;

public class QingIntegratedContext extends QingContext {
}
