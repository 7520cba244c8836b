/*
 * Interprets a flow's source address field by reusing the parent address formatting, adding WHOIS
 * and DNS details when names are wanted, pointing the parent at the IPv4 and IPv6 source-address
 * types, and filtering through a source-address filter that is given the bidirectional flag.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.IPSourceFilter;

public class IPSourceInterpreter extends IPAddressInterpreter {

	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow fiv, boolean names, boolean tooltips) {
		InterpreterValue iv = super.getValue(field, fiv, names, tooltips);
		// Lookup data is attached only when names are requested, so plain value requests skip the
		// extra work.
		if (names) {
			attachWhoIsAndDnsData(iv);
		}
		return iv;
	}

	@Override
	public CFlowType getIPv4Type() {
		return CFlowType.IPV4_SRC_ADDR;
	}

	@Override
	public CFlowType getIPv6Type() {
		return CFlowType.IPV6_SRC_ADDR;
	}

	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return new IPSourceFilter(condition, bidirectional);
	}

}
