/*
 * Next-hop column: applies the IPAddressInterpreter behaviour to IPV4_NEXT_HOP and IPV6_NEXT_HOP,
 * and filters with an IPAddressFilter built from both the type and the secondary type.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.collector.flow.CFlowType;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.IPAddressFilter;

public class IPNextHopInterpreter extends IPAddressInterpreter {
	
	@Override
	public CFlowType getIPv4Type() {
		return CFlowType.IPV4_NEXT_HOP;
	}

	@Override
	public CFlowType getIPv6Type() {
		return CFlowType.IPV6_NEXT_HOP;
	}
	
	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return new IPAddressFilter(condition, type, secondary);
	}
	
}
