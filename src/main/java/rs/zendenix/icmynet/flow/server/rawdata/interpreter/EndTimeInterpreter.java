/*
 * Configures TimeInterpreter for a flow's end time: END_TIME_TYPES gives the candidate timestamp
 * types in order, and the two overrides name the type each export format uses.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.collector.flow.CFlowType;

public class EndTimeInterpreter extends TimeInterpreter {
	
	private static final CFlowType[] END_TIME_TYPES = {
		CFlowType.FLOW_END_MILLIS,
		CFlowType.NF_F_EVENT_TIME_MSEC,
		CFlowType.LAST_SWITCHED
	};
	
	/**
	 * True when t1 is at or after t2, including when the two values are equal.
	 */
	@Override
	protected final boolean compare (Long t1, Long t2) {
		return t1 >= t2;
	}
	
	@Override
	protected final CFlowType[] getTimeTypes () {
		return END_TIME_TYPES;
	}
	
	@Override
	protected final CFlowType netflowV9V5TimeType () {
		return CFlowType.LAST_SWITCHED;
	}
	
	@Override
	protected CFlowType netflowIpfixTimeType () {
		return CFlowType.FLOW_END_MILLIS;
	}
}
