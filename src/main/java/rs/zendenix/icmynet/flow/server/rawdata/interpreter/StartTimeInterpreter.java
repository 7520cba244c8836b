/*
 * Supplies TimeInterpreter with start-of-flow settings: it looks for the IPFIX millisecond start
 * first, then the NetFlow v5/v9 first-switched time, and keeps the earlier time when joining two
 * flows.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.collector.flow.CFlowType;

public class StartTimeInterpreter extends TimeInterpreter {

	private static final CFlowType[] START_TIME_TYPES = { CFlowType.FLOW_START_MILLIS, CFlowType.FIRST_SWITCHED };

	@Override
	protected final boolean compare(Long t1, Long t2) {
		// Equal times count as earlier, so a tie keeps the first flow's time.
		return t1 <= t2;
	}

	@Override
	protected final CFlowType[] getTimeTypes() {
		return START_TIME_TYPES;
	}

	@Override
	protected final CFlowType netflowV9V5TimeType() {
		return CFlowType.FIRST_SWITCHED;
	}

	@Override
	protected CFlowType netflowIpfixTimeType() {
		return CFlowType.FLOW_START_MILLIS;
	}

}
