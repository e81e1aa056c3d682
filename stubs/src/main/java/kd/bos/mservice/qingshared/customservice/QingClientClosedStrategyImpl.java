// Stand-in for one of the integration module's custom strategies.
package kd.bos.mservice.qingshared.customservice;

public class QingClientClosedStrategyImpl {
}
