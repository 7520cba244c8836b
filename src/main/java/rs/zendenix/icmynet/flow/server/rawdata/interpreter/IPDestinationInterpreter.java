/*
 * Destination-address column: reads IPV4_DST_ADDR or IPV6_DST_ADDR and, when names are requested,
 * adds whois and local name data to the address shown.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.IPDestinationFilter;

public class IPDestinationInterpreter extends IPAddressInterpreter {
	
	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		InterpreterValue iv = super.getValue(field, flow, names, tooltips);
		if (names) {
			attachWhoIsAndDnsData(iv);
		}
		return iv;
	}
	
	@Override
	public CFlowType getIPv4Type() {
		return CFlowType.IPV4_DST_ADDR;
	}

	@Override
	public CFlowType getIPv6Type() {
		return CFlowType.IPV6_DST_ADDR;
	}
	
	/**
	 * The destination filter receives the bidirectional flag, which the type-based filters of the
	 * other address columns do not take.
	 */
	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return new IPDestinationFilter(condition, bidirectional);
	}
}
